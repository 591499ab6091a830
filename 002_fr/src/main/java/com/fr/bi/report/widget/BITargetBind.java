/*
 * Turns a selection made in another widget into a row filter. It names a bound widget and one of
 * its targets, and converts the values the session has drilled on in that widget into a
 * GroupValueIndex over a requested table. Each drilled value becomes a date, number-range or
 * string-set filter, evaluated along every relation path from the dimension's column to the table;
 * the path results are ORed, and each dimension's result is ANDed in. createFilterIndex also
 * checks privileges and applies the bound target's filter. Both methods then AND in the bound
 * widget's own binding, so bindings chain upward.
 */
package com.fr.bi.report.widget;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberInRangeFilterValue;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.web.core.SessionDealWith;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BITargetBind implements JSONParser {
    //绑定组件名，及绑定指标名
    private String bind_widget_name,
    bind_target_name;
    public BITargetBind() {

    }

    public BITargetBind(String bind_widget_name, String bind_target_name) {
        this.bind_widget_name = bind_widget_name;
        this.bind_target_name = bind_target_name;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // A missing key leaves its name unchanged, so a newly built instance given an empty object
        // keeps both names null.
        if (jo.has("name_of_widget")) {
            bind_widget_name = jo.getString("name_of_widget");
        }
        if (jo.has("name_of_target")) {
            bind_target_name = jo.getString("name_of_target");
        }
    }

    //用于子组件生成内存过滤
    public GroupValueIndex createFilterIndex(BITableKey key, String sessionID) {
        // A missing session aborts the whole call with NoneAccessablePrivilegeException rather
        // than returning an unfiltered index.
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (session == null) {
            throw new NoneAccessablePrivilegeException();
        }
        // The starting index is built from the table's row count. Every filter below is ANDed onto
        // it, and it is returned as is on each early exit.
        GroupValueIndex rootIndex = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(key).getRowCount());
        BIWidget widget = session.getBIReport().getWidgetByName(bind_widget_name);
        // If the bound name finds no widget, or finds one that is not a BISumaryWidget, no drill
        // or binding filter applies.
        if (!(widget instanceof BISumaryWidget)) {
            //获取绑定的组件
            return rootIndex;
        }
        BISumaryWidget parent = (BISumaryWidget) widget;
        //获取绑定组件下钻的维度
        FilterDimensionForDrill drills = session.getBindWidgetValue(bind_widget_name);
        // This starts as an empty map when the session holds no drill values for the bound widget;
        // the null check further down also covers a null from getDimensionMap.
        Map<String, Object> drill_map = new HashMap<String, Object>();
        if (drills != null) {
            drill_map = drills.getDimensionMap();
        }
        //获取绑定组件的指标
        BITargetAndDimension drill_target = null;
        BISumaryTarget[] ts = parent.getTargets();
        // Takes the first target whose name matches bind_target_name.
        for (int i = 0, len = ts.length; i < len; i++) {
            if (ComparatorUtils.equals(ts[i].getName(), bind_target_name)) {
                drill_target = ts[i];
                break;
            }
        }
        // Without a matching BIDimensionTarget the method returns the row-count index at once, so
        // neither the drill values, the target filter nor the parent widget's own binding are
        // applied.
        if (drill_target == null || !(drill_target instanceof BIDimensionTarget)) {
            return rootIndex;
        }
        BIDimensionTarget drill_dtarget = (BIDimensionTarget) drill_target;
        if (drill_map != null) {
            BIDimension[] ds = parent.getDimensions();
            // Each map key is a dimension name looked up among the parent's dimensions; names that
            // match none are skipped.
            for (Map.Entry<String, Object> entry : drill_map.entrySet()) {
                BIDimension dd = CubeUtils.getTargetByName(entry.getKey(), ds);
                if (dd != null) {
                    //检查对该维度的访问权限
                    if (!drill_dtarget.hasAccessablePrivilege(dd, session)) {
                        // One dimension without access fails the whole call, not just this entry.
                        throw new NoneAccessablePrivilegeException();
                    }
                    // The column key comes from the bound target for this dimension.
                    // setRelationList is later called on this clone, not on the key that
                    // createColumnKey returned.
                    ColumnKey dck = (ColumnKey) (drill_dtarget.createColumnKey(dd)).clone();
                    Object v = entry.getValue();
                    // These are the relation paths from the column to the requested table; when
                    // there are none, this drill value adds no restriction.
                    BITableRelation[][] rt = CubeUtils.createNewRelationList(dck, key.createKey());
                    if (rt == null || rt.length == 0) {
                        continue;
                    }
                    // Date drill values arrive as a JSON object or as a string; any other type
                    // fails the String cast.
                    if (dck instanceof DateColumnKey) {
                        DateKey date_key = new DateKey();
                        if (v instanceof JSONObject) {
                            // If parsing throws, the exception is dropped and the empty DateKey
                            // made above is the value filtered on.
                            try {
                                date_key.parseJSON((JSONObject) v);
                            } catch (Exception e) {
                            }
                        } else {
                            date_key = ((DateColumnKey) dck).getDateValueFromString((String) v);
                        }
                        Set<DateKey> dateKeySet = new HashSet<DateKey>();
                        dateKeySet.add(date_key);
                        // The date filter takes the column's group date setting and a one-element
                        // set holding the parsed key.
                        DateKeyTargetFilterValue value_date = new DateKeyTargetFilterValue(((DateColumnKey)dck).getGroupDate(), dateKeySet);
                        GroupValueIndex search = null;
                        // The filter is evaluated once per relation path and combined with OR.
                        // With paths r1, r2, r3, search becomes idx(r1), then idx(r1).OR(idx(r2)),
                        // then that result .OR(idx(r3)).
                        for (BITableRelation[] r : rt) {
                            dck.setRelationList(r);
                            GroupValueIndex ttt = value_date.createFilterIndex(dck, key.createKey());
                            if (search == null) {
                                search = ttt;
                            } else {
                                search = search.OR(ttt);
                            }
                        }
                        // Each dimension's result narrows the running index with AND, so every
                        // drilled dimension must match.
                        if (rootIndex == null) {
                            rootIndex = search;
                        } else {
                            rootIndex = rootIndex.AND(search);
                        }
                    } else if (dck instanceof NumberColumnKey) {
                        // Without a number group on the column, the raw value becomes a one-value
                        // group. A Number is used directly and anything else is parsed as a
                        // double, e.g. "12.5" becomes 12.5; text that does not parse is logged,
                        // and only this entry is skipped.
                        NumberGroup g = ((NumberColumnKey) dck).getGroup();
                        NumberGroup.GroupInfo group = null;
                        if (g == null && v != null) {
                            Number b = null;
                            if (v instanceof Number) {
                                b = (Number) v;
                            } else {
                                try {
                                    b = new Double(Double.parseDouble(v.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    continue;
                                }
                            }
                            group = NumberGroup.GroupInfo.createOneValueGroup(b);
                        } else if (v != null) {
                            group = ((NumberColumnKey) dck).getGroupInfo(v.toString());
                        }
                        // No group, whether from a null value or an unknown label, means no
                        // restriction from this dimension.
                        if (group == null) {
                            continue;
                        }
                        // The group's bounds and their open or closed flags become a range filter.
                        NumberInRangeFilterValue filter_value = new NumberInRangeFilterValue(group.getMin(), group.getCloseMin(), group.getMax(), group.getCloseMax());
                        GroupValueIndex search = null;
                        for (BITableRelation[] r : rt) {
                            dck.setRelationList(r);
                            GroupValueIndex ttt = filter_value.createFilterIndex(dck, key.createKey());
                            if (search == null) {
                                search = ttt;
                            } else {
                                search = search.OR(ttt);
                            }
                        }
                        if (rootIndex == null) {
                            rootIndex = search;
                        } else {
                            rootIndex = rootIndex.AND(search);
                        }
                    } else if (dck instanceof StringColumnKey) {
                        // String drill values must be a String or null here, or the cast throws.
                        // createFilterValueSet turns the value into the set an IN filter matches
                        // against.
                        Set<Object> set = ((StringColumnKey) dck).createFilterValueSet((String) v);
                        StringINFilterValue filter_value = new StringINFilterValue(set);
                        GroupValueIndex search = null;
                        for (BITableRelation[] r : rt) {
                            dck.setRelationList(r);
                            GroupValueIndex ttt = filter_value.createFilterIndex(dck, key.createKey());
                            if (search == null) {
                                search = ttt;
                            } else {
                                search = search.OR(ttt);
                            }
                        }
                        if (rootIndex == null) {
                            rootIndex = search;
                        } else {
                            rootIndex = rootIndex.AND(search);
                        }
                    }
                }
            }
        }
        // The bound target's own filter, when set, is ANDed in as well; it is built from the table
        // key alone, without relation paths.
        TargetFilter tf = drill_dtarget.getTargetFilter();
        if (tf != null) {
            GroupValueIndex search = tf.createFilterIndex(key.createKey());
            if (rootIndex == null) {
                rootIndex = search;
            } else {
                rootIndex = rootIndex.AND(search);
            }
        }
        // If the bound widget is itself bound, its filter for the same table and session is
        // computed recursively and ANDed in, so each widget up the chain narrows the result.
        BITargetBind parent_bind = parent.getTargetBind();
        if (parent_bind != null) {
            GroupValueIndex search = parent_bind.createFilterIndex(key, sessionID);
            if (rootIndex == null) {
                rootIndex = search;
            } else {
                rootIndex = rootIndex.AND(search);
            }
        }
        return rootIndex;
    }

    //用于表示调在关联的列上 所以要得到表和列之间的连接 得到过滤条件
    public GroupValueIndex createFilterIndexForDimension(BITableKey key, String sessionID) {
        // Session, widget and drill handling match createFilterIndex, but this method does no
        // target lookup, no privilege check and applies no target filter.
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (session == null) {
            throw new NoneAccessablePrivilegeException();
        }
        GroupValueIndex rootIndex = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(key).getRowCount());
        BIWidget widget = session.getBIReport().getWidgetByName(bind_widget_name);
        if (!(widget instanceof BISumaryWidget)) {
            //获取绑定的组件
            return rootIndex;
        }
        BISumaryWidget parent = (BISumaryWidget) widget;
        //获取绑定组件下钻的维度
        FilterDimensionForDrill drills = session.getBindWidgetValue(bind_widget_name);
        Map<String, Object> drill_map = new HashMap<String, Object>();
        if (drills != null) {
            drill_map = drills.getDimensionMap();
        }
        //获取绑定组件的指标
        parent.getTargets();
        if (drill_map != null) {
            BIDimension[] ds = parent.getDimensions();
            for (Map.Entry<String, Object> entry : drill_map.entrySet()) {
                BIDimension dd = CubeUtils.getTargetByName(entry.getKey(), ds);
                if (dd != null) {
                    // The column key comes from the dimension itself, with a null argument, rather
                    // than from a bound target. setRelationList below is called on this clone.
                    ColumnKey dck = (ColumnKey) (dd.createColumnKey(null)).clone();
                    Object v = entry.getValue();
                    // As above, a dimension with no relation path to the table is skipped.
                    BITableRelation[][] rt = CubeUtils.createNewRelationList(dck, key.createKey());
                    if (rt == null || rt.length == 0) {
                        continue;
                    }
                    // Date, number and string values are handled the same way as in
                    // createFilterIndex: each is ORed over the paths and ANDed into the running
                    // index.
                    if (dck instanceof DateColumnKey) {
                        DateKey date_key = new DateKey();
                        if (v instanceof JSONObject) {
                            try {
                                date_key.parseJSON((JSONObject) v);
                            } catch (Exception e) {
                            }
                        } else {
                            date_key = ((DateColumnKey) dck).getDateValueFromString((String) v);
                        }
                        Set<DateKey> dateKeySet = new HashSet<DateKey>();
                        dateKeySet.add(date_key);
                        DateKeyTargetFilterValue value_date = new DateKeyTargetFilterValue(((DateColumnKey)dck).getGroupDate(), dateKeySet);
                        GroupValueIndex search = null;
                        for (BITableRelation[] r : rt) {
                            dck.setRelationList(r);
                            GroupValueIndex ttt = value_date.createFilterIndex(dck, key.createKey());
                            if (search == null) {
                                search = ttt;
                            } else {
                                search = search.OR(ttt);
                            }
                        }
                        if (rootIndex == null) {
                            rootIndex = search;
                        } else {
                            rootIndex = rootIndex.AND(search);
                        }
                    } else if (dck instanceof NumberColumnKey) {
                        NumberGroup g = ((NumberColumnKey) dck).getGroup();
                        NumberGroup.GroupInfo group = null;
                        // Same fallback as before: ungrouped numbers become a one-value group, and
                        // text that does not parse skips the entry.
                        if (g == null && v != null) {
                            Number b = null;
                            if (v instanceof Number) {
                                b = (Number) v;
                            } else {
                                try {
                                    b = new Double(Double.parseDouble(v.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    continue;
                                }
                            }
                            group = NumberGroup.GroupInfo.createOneValueGroup(b);
                        } else if (v != null) {
                            group = ((NumberColumnKey) dck).getGroupInfo(v.toString());
                        }
                        if (group == null) {
                            continue;
                        }
                        NumberInRangeFilterValue filter_value = new NumberInRangeFilterValue(group.getMin(), group.getCloseMin(), group.getMax(), group.getCloseMax());
                        GroupValueIndex search = null;
                        for (BITableRelation[] r : rt) {
                            dck.setRelationList(r);
                            GroupValueIndex ttt = filter_value.createFilterIndex(dck, key.createKey());
                            if (search == null) {
                                search = ttt;
                            } else {
                                search = search.OR(ttt);
                            }
                        }
                        if (rootIndex == null) {
                            rootIndex = search;
                        } else {
                            rootIndex = rootIndex.AND(search);
                        }
                    } else if (dck instanceof StringColumnKey) {
                        Set<Object> set = ((StringColumnKey) dck).createFilterValueSet((String) v);
                        StringINFilterValue filter_value = new StringINFilterValue(set);
                        GroupValueIndex search = null;
                        for (BITableRelation[] r : rt) {
                            dck.setRelationList(r);
                            GroupValueIndex ttt = filter_value.createFilterIndex(dck, key.createKey());
                            if (search == null) {
                                search = ttt;
                            } else {
                                search = search.OR(ttt);
                            }
                        }
                        if (rootIndex == null) {
                            rootIndex = search;
                        } else {
                            rootIndex = rootIndex.AND(search);
                        }
                    }
                }
            }
        }
        // The parent widget's binding is applied through createFilterIndex, not this method, so
        // levels further up the chain do get the privilege checks and target filters.
        BITargetBind parent_bind = parent.getTargetBind();
        if (parent_bind != null) {
            GroupValueIndex search = parent_bind.createFilterIndex(key, sessionID);
            if (rootIndex == null) {
                rootIndex = search;
            } else {
                rootIndex = rootIndex.AND(search);
            }
        }
        return rootIndex;
    }

}
