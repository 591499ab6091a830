/*
 * Parses a formula-style calculated target whose expression is a sequence of blocks, each either
 * literal formula text or a reference to another target by name. parseJSON fills the block array,
 * createSumaryKey hands it to the engine's key with the target name and map, and
 * createCalculateUseTarget resolves the referenced names against the original targets. Block
 * round-trips through JSON under the same keys.
 */
package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.BIFormulaCalculatorTargetKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BIFormulaCalculateTarget extends BICalculateTarget {
    /**
     * Stays null until parseJSON sees an "expression" array; it then holds one Block per array
     * element, in array order.
     */
    private Block[] expression;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // When the key is missing, expression keeps its previous value rather than being reset.
        if (jo.has("expression")) {
            JSONArray ja = jo.getJSONArray("expression");
            int i = 0, len = ja.length();
            expression = new Block[len];
            for (; i < len; i++) {
                expression[i] = new Block();
                expression[i].parseJSON(ja.getJSONObject(i));
            }
        }
    }

    @Override
    public BITargetKey createSumaryKey() {
        return new BIFormulaCalculatorTargetKey(expression, getName(), targetMap);
    }

    @Override
    public List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] originalTarget) {
        List<BISumaryTarget> tempList = new ArrayList<BISumaryTarget>();
        // The result keeps expression order; a name referenced twice is added twice, and names
        // with no match in originalTarget are dropped.
        for (int i = 0, len = expression.length; i < len; i++) {
            if (expression[i] != null && expression[i].isTarget()) {
                BISumaryTarget t = CubeUtils.getTargetByName(expression[i].getValue(), originalTarget);
                if (t != null) {
                    tempList.add(t);
                }
            }
        }
        return tempList;
    }

    public static class Block implements JSONTransform, Serializable {
        private static final long serialVersionUID = 3509571851225051774L;
        private String value;
        /**
         * Filled from the JSON key "isBlock"; a missing key leaves false, so the block is treated
         * as literal text.
         */
        private boolean isTarget;

        @Override
        public void parseJSON(JSONObject jo) throws Exception {
            if (jo.has("isBlock")) {
                this.isTarget = jo.getBoolean("isBlock");
            }
            if (jo.has("value")) {
                this.value = jo.getString("value");
            }
        }

        @Override
        public JSONObject createJSON() throws Exception {
            JSONObject jo = new JSONObject();
            // Writes the same keys parseJSON reads, so the output can be parsed back into a Block
            // with the same value and flag.
            jo.put("isBlock", isTarget);
            jo.put("value", value);
            return jo;
        }

        public String getValue() {
            return value;
        }

        public boolean isTarget() {
            return isTarget;
        }
    }
}
