/*
 * Base for targets that are computed along report dimensions. parseJSON records an optional
 * override column for each dimension name, plus an optional filter, and subclasses set the summary
 * column. Privilege checks and relation collection both prefer a dimension's override column and
 * fall back to the dimension itself. calculateUsedRelations adds the relation paths from the
 * summary table to every dimension column and extra field into a caller-owned set. Methods that
 * use sumary need it set first, by a subclass's parseJSON.
 */
package com.fr.bi.report.data.target;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.filter.GeneralFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * 带纬度的指标
 * 
 * 包括在该维度下指标的计算字段，以及过滤条件
 */
public abstract class BIDimensionTarget extends BISumaryTarget {

    /**
     * Maps a dimension name to the column this target uses for it; dimensions that are not listed
     * here use their own column.
     */
    private Map<String, BIDataColumn> dimension = new HashMap<String, BIDataColumn>();
    private TargetFilter filter;
    /**
     * Filled by the subclass parsers; stays null until one of them sets it.
     */
    protected BIDataColumn sumary;

    /**
     * Entries that lack either nameOfDimension or statistics_element are logged and skipped. An
     * entry whose statistics_element is not a JSON object is ignored without a log.
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("dimension_maps")) {
            JSONArray jsonArray = jo.getJSONArray("dimension_maps");
            int len = jsonArray.length();
            int i = 0;
            for (; i < len; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.has("nameOfDimension") && json.has("statistics_element")) {
                    String id = json.getString("nameOfDimension");
                    Object statistics = json.get("statistics_element");
                    if (statistics instanceof JSONObject) {
                        JSONObject dima = (JSONObject) statistics;
                        BIDataColumn dimensionTableInfo = new BIDataColumn();
                        dimensionTableInfo.parseJSON(dima);
                        dimension.put(id, dimensionTableInfo);
                    }
                } else {
                    FRContext.getLogger().error("error missing field:" + json.toString()+this.getClass().getName() );
                }
            }
        }
        // The filter is parsed only when conditions is not an array, so an array value leaves
        // filter null.
        if (jo.has("conditions") && !(jo.get("conditions") instanceof JSONArray)) {
            filter = GeneralFilter.parseFilter(jo.getJSONObject("conditions"), userId);
        }
    }

    /**
     * Access needs the summary column's package privilege first. Then it needs the override
     * column's privilege, or, when this dimension has no override, the dimension's own check.
     */
    public boolean hasAccessablePrivilege(BIDimension dimension, BIDesignSessionIDInfo info) {
        if (!selfAccessablePrivilege(info)) {
            return false;
        }
        BIDataColumn di = this.dimension.get(dimension.getName());
        if (di == null) {
            return dimension.hasAccessablePrivilege(info);
        }
         
        return di.hasPackageAccessiblePrivilege(info);
    }

    
    public boolean selfAccessablePrivilege(BIDesignSessionIDInfo info) {
        return sumary.hasPackageAccessiblePrivilege(info);
    }
    
    /**
     * 解析之后再使用
     */
    public ColumnKey createColumnKey(BIDimension dimension) {
        return dimension.createColumnKey(this.dimension.get(dimension.getName()));
    }

    /**
     * 指标的过滤条件
     */
    public TargetFilter getTargetFilter() {
        return this.filter;
    }

    /**
     * For each dimension the override column is used, or else the dimension's own column;
     * dimensions with neither are skipped. columnFieldKeys is filled in place, and the Set merges
     * duplicate keys.
     */
    @Override
    public void calculateUsedRelations(Set<ColumnFieldKey> columnFieldKeys, Set<BITableRelation.BITableField> fields, BIDimension[] gdimensions) {
        BITableKey from = sumary.createKey();
        for (BIDimension dimension : gdimensions) {
            String dimensionName = dimension.getName();
            BIDataColumn di = this.dimension.get(dimensionName);
            if (di == null) {
                di = dimension.getColumn();
            }
            if (di == null) {
                continue;
            }
            BITableRelation[] relationList = di.getRelationList();
            // An explicit relation list is used as given, and an empty one adds nothing. Only a
            // null list makes the code derive paths from the summary table.
            if (relationList != null) {
                if (relationList.length > 0) {
                    columnFieldKeys.add(new ColumnFieldKey(di, relationList));
                }
            }else{
                // Every non-empty derived path from the summary table to this column's table adds
                // its own key.
                BITableRelation[][] relations = CubeUtils.createNewRelationList(from, di.createKey());
                if (relations != null) {
                    for (BITableRelation[] relation : relations) {
                        if (relation != null && relation.length > 0) {
                            columnFieldKeys.add(new ColumnFieldKey(di, relation));
                        }
                    }
                }
            }
        }
        // Extra fields always get derived paths from the summary table, in the same way as
        // dimensions that have no explicit relation list.
        for (BITableRelation.BITableField field : fields) {
            BITableRelation[][] relations = CubeUtils.createNewRelationList(from, field.createKey());
            if (relations != null) {
                for (BITableRelation[] relation : relations) {
                    if (relation != null && relation.length > 0) {
                        columnFieldKeys.add(new ColumnFieldKey(field, relation));
                    }
                }
            }
        }
    }
}
