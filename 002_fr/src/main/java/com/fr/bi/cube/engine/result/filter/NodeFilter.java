package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.Filter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONParser;

/**
 * 节点筛选对象
 */
public interface NodeFilter extends Filter, JSONParser {

    //与另一个筛选对象求交
    NodeFilter AND(NodeFilter targetFilter);

    //创造新的columnKey,columnKey的属性可能会被筛选对象改变.
    ColumnKey createNewColumnKey(ColumnKey key);

    // 是否包含这个object对象
    boolean contains(Object object);

    //创造对应的TargetFilter
    TargetFilter createTargetFilter(ColumnKey ck);
}
