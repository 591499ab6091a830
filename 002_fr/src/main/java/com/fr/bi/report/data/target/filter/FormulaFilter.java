/*
 * Filter defined by a formula: its expression uses the same Block type as calculated targets, and
 * for a result node it becomes a spreadsheet-style formula string in which each target reference
 * is replaced by that node's summary value, then evaluated by a Calculator. Building a filter
 * index is delegated to the table index loaded for the given table key, which receives this filter
 * itself. The column-array overload yields no index.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class FormulaFilter implements TargetFilter, Serializable {
    private static final long serialVersionUID = 5615839692061360681L;
    private BIFormulaCalculateTarget.Block[] expression;

    /**
     * One Calculator shared by every FormulaFilter instance and every evaluation.
     */
    private static Calculator c = Calculator.createCalculator();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(expression);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FormulaFilter other = (FormulaFilter) obj;
        if (!Arrays.equals(expression, other.expression))
            return false;
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("expression")) {
            JSONArray ja = jo.getJSONArray("expression");
            int i = 0, len = ja.length();
            expression = new BIFormulaCalculateTarget.Block[len];
            for (; i < len; i++) {
                expression[i] = new BIFormulaCalculateTarget.Block();
                expression[i].parseJSON(ja.getJSONObject(i));
            }
        }
    }

    /**
     * Concatenates the blocks after a leading "="; for example blocks [target "A", "+", target
     * "B"] with A summing to 3 and B absent from keyMap give "=3.0+0".
     */
    private String createCalculatorFormulaContent(Node node, Map<String, TargetGettingKey> keyMap) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block block = expression[i];
            if (block.isTarget()) {
                TargetGettingKey key = keyMap.get(block.getValue());
                // An unknown target name and a non-numeric summary both become 0, so the formula
                // text stays complete.
                if (key == null) {
                    buffer.append(0);
                } else {
                    Object tmp = node.getSumaryValue(key);
                    if (tmp instanceof Number) {
                        // Numbers are written through doubleValue, so an integer 3 appears as 3.0.
                        buffer.append(((Number) tmp).doubleValue());
                    } else {
                        buffer.append(0);
                    }
                }
            } else {
                buffer.append(block.getValue());
            }
        }
        return buffer.toString();
    }

    /**
     * Any Throwable raised while evaluating is swallowed and the method returns null, so null
     * stands for a formula that could not be evaluated.
     */
    public Object calCalculateTarget(Node node, Map<String, TargetGettingKey> keyMap) {
        Object result = null;
        String formula = createCalculatorFormulaContent(node, keyMap);
        if (formula != null) {
            try {
                result = c.evalValue(formula);
            } catch (Throwable e) {
                // a formula that fails to evaluate yields null
            }
        }
        return result;
    }

    @Override
    public GroupValueIndex createFilterIndex(BITableKey fieldIDs) {
        return CubeIndexLoader.getInstance().getTableIndex(fieldIDs).getFormulaFilterIndex(this);
    }

    public BIFormulaCalculateTarget.Block[] getExpression() {
        return expression;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey[] cks, BITableKey tableKey) {
        return null;
    }
}
