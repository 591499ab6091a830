/*
 * Base for per-row traversal actions that accumulate a running double in sum and report a computed
 * value afterwards.
 */
package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.index.SingleRowTraversalAction;

/**
 * 遍历行时累计的计算,sum为累计值
 */
public abstract class CalculatorTraversalAction implements SingleRowTraversalAction {

	protected double sum = 0;

	public abstract double getCalculatorValue();
}
