/*
 * Declares the node-level test of numeric filters: showNode decides from a node's target value
 * whether the result tree keeps that node.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.filter.value.FilterValue;

/**
 * 数值过滤:在表上给出留下的行,在结果树上看结点的指标值
 */
public interface NumberFilterValue extends FilterValue {

    public boolean showNode(Node node, TargetGettingKey targetKey);
}
