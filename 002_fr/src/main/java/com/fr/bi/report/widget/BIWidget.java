/*
 * Contract for a widget on an analysis page: it is parsed from JSON with a user id, exposes its
 * name and page, builds a workbook for a session, and collects the column keys and table fields it
 * uses.
 */
package com.fr.bi.report.widget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.main.impl.WorkBook;

import java.util.Set;

/**
 * 分析页面上的一个组件:名字,当前页,以及它算出结果的工作簿
 */
public interface BIWidget extends ParseJSONWithUID {

    public String getWidgetName();

    /**
     * 从1开始,小于1为全部
     */
    public void setPage(int page);

    public int getPage();

    public WorkBook createWorkBook(String sessionID);

    /**
     * 组件用到的关联
     */
    public void calculateUsedRelations(Set<ColumnFieldKey> set, Set<BITableRelation.BITableField> fields);
}
