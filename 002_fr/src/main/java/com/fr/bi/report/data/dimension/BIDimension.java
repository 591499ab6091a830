/*
 * Base for report dimensions: parses sort settings, a statistics column and an optional result
 * filter from JSON, then uses them to decide which nodes of a result tree are shown.
 * parseDimension is the factory that picks a concrete subclass from the type code and parses into
 * it. showNode hands the decision to the parsed filter. getUsedTargets collects the target names
 * that the filter and the sort depend on.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.filter.GeneralResultFilter;
import com.fr.bi.report.data.dimension.filter.ResultFilter;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BIDimension extends BITargetAndDimension {

    /**
     * Stays 0 unless the JSON sort object carries a type or setSortType is called.
     */
    private int sortType = 0;
    protected ResultFilter filter;
    private String sort_target;
    protected BIDataColumn column;


    public BIDimension() {

    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("sort")) {
            JSONObject jsonObject = jo.getJSONObject("sort");
            if (jsonObject.has("type")) {
                sortType = jsonObject.getInt("type");
            }
            if (jsonObject.has("sort_target")) {
                sort_target = jsonObject.getString("sort_target");
            }
        }
        if (jo.has("statistics_element")) {
            // A column object is created only when the key exists; otherwise column stays null and
            // hasAccessablePrivilege returns false.
            column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
        }
        if (jo.has("result_filter")) {
            filter = GeneralResultFilter.parseFilter(jo.getJSONObject("result_filter"));
        }
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }

    public String getSortTarget() {
        return sort_target;
    }

    /**
     * Null maps to null rather than the string "null"; being public and non-final, subclasses may
     * override it to format values.
     */
    public String toString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public String toString(Object obj,int rowNum) {
        return obj == null ? null : obj.toString();
    }

    /**
     * Type 1 yields a string dimension, 3 a date dimension and 0 a number dimension. Any other
     * code, or a missing type key, returns null without parsing, so callers must handle a null
     * result.
     */
    public static BIDimension parseDimension(JSONObject jsonObject, long userId) throws Exception {
        BIDimension dimension = null;
        if (jsonObject.has("type")) {
            int type = jsonObject.getInt("type");
            switch (type) {
                case 1:
                    dimension = new BIStringDimension();
                    break;
                case 3:
                    dimension = new BIDateDimension();
                    break;
                case 0:
                    dimension = new BINumberDimension();
                    break;
                default:
                    break;
            }
            if (dimension != null) {
                dimension.parseJSON(jsonObject, userId);
            }
        }
        return dimension;
    }

    public Object toFilterObject(Object value) {
        return value;
    }

    public abstract ColumnKey createColumnKey(BIDataColumn column);

    public abstract void setGroup(Object settings);

    public boolean hasAccessablePrivilege(BIDesignSessionIDInfo info) {
        return column != null && column.hasPackageAccessiblePrivilege(info);
    }

    public BIDataColumn getColumn() {
        return column;
    }

    /**
     * Starts from the filter's list, or a new list when there is no filter or it returns null,
     * then appends the sort target. The list the filter returned is modified in place, and a name
     * used by both filter and sort appears twice.
     */
    public List<String> getUsedTargets() {
        List<String> list = null;
        if (filter != null) {
            list = filter.getUsedTargets();
        }
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (sort_target != null) {
            list.add(sort_target);
        }
        return list;
    }


    /**
     * With no result filter every node is shown; otherwise the filter decides, given this
     * dimension and the map from target name to key.
     */
    public boolean showNode(Node node, Map<String, TargetGettingKey> targetKeyMap) {
        if (filter != null) {
            return filter.showNode(this, node, targetKeyMap);
        } else {
            return true;
        }
    }

}
