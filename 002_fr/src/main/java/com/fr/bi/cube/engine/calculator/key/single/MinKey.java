/*
 * Minimum target. For each node the cube returns the smallest value of the summary column among
 * the node's rows, with the filter applied by SumaryKey. Over child nodes the smallest child value
 * is taken. Children without a value are skipped, and if no child has one the result is null.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.target.filter.TargetFilter;

import java.util.Collection;

/**
 * 记录最小值
 */
public class MinKey extends SumaryKey {

	private static final long serialVersionUID = -713594350816529734L;

	public MinKey(ColumnKey columnKey, TargetFilter filter) {
		super(columnKey, filter);
	}

	/**
	 * Type code 2 enters SumaryKey's equals, so a MinKey and a MaxKey on the same column never
	 * compare equal.
	 */
	public int getSumaryType() {
		return 2;
	}

	public SumaryCalculator createSumaryCalculator(BITableIndex cubeIndexLoader,
			Node root) {
		return new SumaryCalculator(cubeIndexLoader, this, root);
	}

	@Override
	protected double createSumValue(GroupValueIndex filterIndex,
			BITableIndex cube) {
		return cube.getMINValue(filterIndex, getSumaryIndex());
	}

	@Override
	public Double calculateChildNodes(TargetGettingKey key, Collection<Node> childNode) {
		return calculateNodes(key, childNode);
	}

	@Override
	public Double calculateChildNodes(Collection<Node> childNode) {
		return calculateNodes(this, childNode);
	}

	private Double calculateNodes(Object key, Collection<Node> childNode) {
		// min starts at 0 but is replaced by the first non-null value, so children holding 4 and 9
		// give 4, not 0.
		double min = 0;
		boolean isFirst = true;
		for (Node node : childNode) {
			Number value = node.getSumaryValue(key);
			if (value != null) {
				double number = value.doubleValue();
				if (isFirst == true) {
					min = number;
					isFirst = false;
				} else {
					min = Math.min(min, number);
				}
			}
		}
		return isFirst ? null : new Double(min);
	}
}
