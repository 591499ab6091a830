/*
 * Computes a formula target by splicing the values of other targets into an expression string and
 * evaluating it with the report Calculator. isAllFieldsReady checks that every referenced target
 * already has a value on the root. calCalculateTarget then stores the result on each node of the
 * tree, top-down. calculateChildNodes evaluates over a collection of child nodes instead of a
 * single node. Referenced targets are looked up by name in the inherited targetMap.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.script.Calculator;

import java.util.Collection;
import java.util.Map;

/**
 * 公式指标:表达式由文字和其他指标拼成,每个结点上用其他指标的值算
 */
public class BIFormulaCalculatorTargetKey extends BICalculatorTargetKey {

    private static final long serialVersionUID = -3640306440460125736L;
    /**
     * Ordered pieces of the formula; a target piece names an entry in targetMap, and any other
     * piece is copied into the expression as literal text.
     */
    private BIFormulaCalculateTarget.Block[] expression;

    public BIFormulaCalculatorTargetKey(BIFormulaCalculateTarget.Block[] expression, String targetName, Map targetMap) {
        super(targetName, targetMap);
        this.expression = expression;
    }

    /**
     * 运算指标没有汇总方式
     */
    public int getSumaryType() {
        return -1;
    }

    /**
     * 用到的指标在根上都有值了
     */
    public boolean isAllFieldsReady(Node root) {
        // A null expression references nothing, so it counts as ready.
        if (expression == null) {
            return true;
        }
        for (int i = 0; i < expression.length; i++) {
            if (expression[i] != null && expression[i].isTarget()) {
                TargetGettingKey key = getKey(expression[i].getValue());
                // A name missing from the map counts as not ready, the same as a missing value.
                if (key == null || root.getSumaryValue(key) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private TargetGettingKey getKey(String name) {
        return targetMap == null ? null : (TargetGettingKey) targetMap.get(name);
    }

    /**
     * Recursive pre-order walk: a node whose evaluation gives null keeps no value for this target,
     * but its children are still visited.
     */
    public void calCalculateTarget(Node root) {
        Double v = evaluate(root, null);
        if (v != null) {
            root.setSumaryValue(createTargetKey(), v);
        }
        for (int i = 0, len = root.getChildLength(); i < len; i++) {
            calCalculateTarget(root.getChild(i));
        }
    }

    /**
     * 指标值换进表达式里求值;没有值的指标当0,结果不是数时为null
     */
    private Double evaluate(Node node, Collection childNodes) {
        if (expression == null) {
            return null;
        }
        // The leading = makes the string a formula for the Calculator. Example: pieces [target a,
        // "+", target b] with a=2 and b unset build "=(2.0)+(0.0)".
        StringBuffer sb = new StringBuffer("=");
        for (int i = 0; i < expression.length; i++) {
            if (expression[i] == null || expression[i].getValue() == null) {
                continue;
            }
            if (expression[i].isTarget()) {
                TargetGettingKey key = getKey(expression[i].getValue());
                Number n = null;
                if (key != null) {
                    // With child nodes, the referenced target's own key aggregates over them
                    // instead of reading one node's value.
                    n = childNodes == null ? node.getSumaryValue(key) : key.getTargetKey().calculateChildNodes(key, childNodes);
                }
                // Parentheses keep a negative value intact when it is spliced next to an operator.
                sb.append('(').append(n == null ? 0 : n.doubleValue()).append(')');
            } else {
                sb.append(expression[i].getValue());
            }
        }
        try {
            Object r = Calculator.createCalculator().evalValue(sb.toString());
            // Non-numeric, NaN and infinite results are all rejected and fall through to null.
            if (r instanceof Number && !Double.isNaN(((Number) r).doubleValue()) && !Double.isInfinite(((Number) r).doubleValue())) {
                return new Double(((Number) r).doubleValue());
            }
        } catch (Exception e) {
            // Evaluation errors are logged, and the method then returns null.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * The key argument is not used; both overloads evaluate over the children.
     */
    public Double calculateChildNodes(TargetGettingKey key, Collection<Node> childNode) {
        return evaluate(null, childNode);
    }

    public Double calculateChildNodes(Collection<Node> childNode) {
        return evaluate(null, childNode);
    }
}
