/*
 * Maximum target. For each node the cube returns the largest value of the summary column among the
 * node's rows, with the filter applied by SumaryKey. Over child nodes the largest child value is
 * taken. Children without a value are skipped, and if no child has one the result is null.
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
 * 记录最大值
 */
public class MaxKey extends SumaryKey {

	private static final long serialVersionUID = -3869343666994303379L;

	public MaxKey(ColumnKey columnKey, TargetFilter filter) {
		super(columnKey, filter);
	}

	/**
	 * Type code 1 enters SumaryKey's equals, so a MaxKey and a MinKey on the same column never
	 * compare equal.
	 */
	public int getSumaryType() {
		return 1;
	}

	public SumaryCalculator createSumaryCalculator(BITableIndex cubeIndexLoader,
			Node root) {
		return new SumaryCalculator(cubeIndexLoader, this, root);
	}

	@Override
	protected double createSumValue(GroupValueIndex filterIndex,
			BITableIndex cube) {
		return cube.getMAXValue(filterIndex, getSumaryIndex());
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
		// max starts at 0 but is replaced by the first non-null value, so children holding -3 and
		// -7 give -3, not 0.
		double max = 0;
		boolean isFirst = true;
		for (Node node : childNode) {
			Number value = node.getSumaryValue(key);
			if (value != null) {
				double number = value.doubleValue();
				if (isFirst == true) {
					max = number;
					isFirst = false;
				} else {
					max = Math.max(max, number);
				}
			}
		}
		return isFirst ? null : new Double(max);
	}
}
