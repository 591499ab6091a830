/*
 * Base for widgets built from dimensions and targets. parseJSON reads the optional target binding,
 * then collects dimensions and targets from several JSON arrays into flat arrays. Only after every
 * target is parsed does each one receive the same name-to-key map, so any target can refer to any
 * other target of the widget. The getters return empty arrays before parsing, and
 * calculateUsedRelations asks each target for the relations it needs against this widget's
 * dimensions.
 */
package com.fr.bi.report.widget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 普通的报表
 */
public abstract class BISumaryWidget extends BIAbstractWidget {
    //指标
    protected BISumaryTarget[] targets;
    //维度
    protected BIDimension[] dimensions;

    public BITargetBind getTargetBind() {
        return target_bind;
    }

    /**
     * Binding to another widget's target. It stays null when the JSON has no object under
     * bind_target, and BITargetBind reads it from a bound parent to chain filters upward.
     */
    private BITargetBind target_bind;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // The superclass parses first; a bind_target value that is not a JSON object is ignored.
        super.parseJSON(jo, userId);
        if (jo.has("bind_target") && jo.get("bind_target") instanceof JSONObject) {
            target_bind = new BITargetBind();
            target_bind.parseJSON(jo.getJSONObject("bind_target"));
        }
        // Dimensions from xDimensions, yDimensions and dimensions are appended in that order into
        // one list, so the array index follows that order.
        List<BIDimension> dimension_list = new ArrayList<BIDimension>();
        if (jo.has("xDimensions")) {
            JSONArray dimensions = jo.getJSONArray("xDimensions");
            int dimensionCount = dimensions.length();
            for (int j = 0; j < dimensionCount; j++) {
                dimension_list.add(BIDimension.parseDimension(dimensions.getJSONObject(j), userId));
            }
        }
        if (jo.has("yDimensions")) {
            JSONArray dimensions = jo.getJSONArray("yDimensions");
            int dimensionCount = dimensions.length();
            for (int j = 0; j < dimensionCount; j++) {
                dimension_list.add(BIDimension.parseDimension(dimensions.getJSONObject(j), userId));
            }
        }
        if (jo.has("dimensions")) {
            JSONArray dimensions = jo.getJSONArray("dimensions");
            int dimensionCount = dimensions.length();
            for (int j = 0; j < dimensionCount; j++) {
                dimension_list.add(BIDimension.parseDimension(dimensions.getJSONObject(j), userId));
            }
        }
        dimensions = (BIDimension[]) dimension_list.toArray(new BIDimension[dimension_list.size()]);
        List<BISumaryTarget> target_list = new ArrayList<BISumaryTarget>();
        // Maps each target name to a key made from its summary key. A later target with the same
        // name replaces the earlier map entry, though both stay in the target list.
        Map<String, TargetGettingKey> targetKeyMap = new HashMap<String, TargetGettingKey>();
        if (jo.has("lTargets")) {
            JSONArray tars = jo.getJSONArray("lTargets");
            for (int i = 0, len = tars.length(); i < len; i++) {
                // Left and right targets skip a null result, like the "targets" loop below.
                BISumaryTarget tar = BISumaryTarget.parseTarget(tars.getJSONObject(i), this.getWidgetName(), userId);
                if (tar != null) {
                    target_list.add(tar);
                    targetKeyMap.put(tar.getName(), new TargetGettingKey(tar.createSumaryKey(), tar.getName()));
                }
            }
        }
        if (jo.has("rTargets")) {
            JSONArray tars = jo.getJSONArray("rTargets");
            for (int i = 0, len = tars.length(); i < len; i++) {
                BISumaryTarget tar = BISumaryTarget.parseTarget(tars.getJSONObject(i), this.getWidgetName(), userId);
                if (tar != null) {
                    target_list.add(tar);
                    targetKeyMap.put(tar.getName(), new TargetGettingKey(tar.createSumaryKey(), tar.getName()));
                }
            }
        }
        if (jo.has("targets")) {
            JSONArray tars = jo.getJSONArray("targets");
            for (int i = 0, len = tars.length(); i < len; i++) {
                BISumaryTarget tar = BISumaryTarget.parseTarget(tars.getJSONObject(i), this.getWidgetName(), userId);
                if (tar != null) {
                    target_list.add(tar);
                    targetKeyMap.put(tar.getName(), new TargetGettingKey(tar.createSumaryKey(), tar.getName()));
                }
            }
        }
        // The map is handed out only after all three arrays are read, so each target gets the full
        // map, including targets parsed after it. Every target shares the one map instance.
        this.targets = (BISumaryTarget[]) target_list.toArray(new BISumaryTarget[target_list.size()]);
        for (int i = 0, len = targets.length; i < len; i++) {
            targets[i].setTargetMap(targetKeyMap);
        }
    }

    public BIDimension[] getDimensions() {
        // Before parseJSON has run, both getters return a fresh empty array instead of null.
        return dimensions == null ? new BIDimension[0] : dimensions;
    }

    public BISumaryTarget[] getTargets() {
        return targets == null ? new BISumaryTarget[0] : targets;
    }

    @Override
    public void calculateUsedRelations(Set<ColumnFieldKey> set, Set<BITableRelation.BITableField> fields) {
        // Nothing is collected when targets were never parsed. Otherwise each target adds to the
        // two caller-supplied sets, using this widget's dimensions.
        if (targets != null) {
            for (int i = 0, len = targets.length; i < len; i++) {
                targets[i].calculateUsedRelations(set, fields, dimensions);
            }
        }
    }
}
