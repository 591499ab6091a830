/*
 * Text dimension whose optional custom grouping is parsed from JSON and carried into each
 * StringColumnKey it builds.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.json.JSONObject;

/**
 * 文字维度,可以自定义分组(group)
 */
public class BIStringDimension extends BIDimension {

    private StringGroup group;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("group")) {
            setGroup(jo.getJSONObject("group"));
        }
    }

    public void setGroup(Object settings) {
        // Settings that are not a JSON object are ignored, and the current group is kept.
        if (settings instanceof JSONObject) {
            StringGroup g = new StringGroup();
            try {
                // If parsing fails the group is cleared, so keys are built ungrouped instead of
                // with a partial group.
                g.parseJSON((JSONObject) settings);
                group = g;
            } catch (Exception e) {
                group = null;
            }
        }
    }

    /**
     * column为null时用维度自己的字段
     */
    public ColumnKey createColumnKey(BIDataColumn column) {
        BIDataColumn c = column == null ? this.column : column;
        // The column index comes from the cube loader's field lookup, and the chosen column's
        // relation list goes onto the key.
        StringColumnKey key = new StringColumnKey(c, CubeIndexLoader.getInstance().getFieldIndex(c), group);
        key.setRelationList(c.getRelationList());
        return key;
    }
}
