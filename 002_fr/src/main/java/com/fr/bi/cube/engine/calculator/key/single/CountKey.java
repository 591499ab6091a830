/*
 * Count target. For each node it counts the rows in the node's index, ANDed with the filter index
 * when there is one. When a distinct field index is given, it asks the cube for a distinct count
 * of that field instead. runTraversal is overridden so the node passed in always gets a value,
 * including for an empty or missing index. Child recombination adds the child counts for plain
 * counts but returns null for distinct counts, which do not add up across children.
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

public class CountKey extends SumaryKey {

	private static final long serialVersionUID = 3447669947358786022L;

	/**
	 * -1 means a plain row count. The two-argument constructor leaves this at -1, which takes the
	 * row count path.
	 */
	private int distinct_field = -1;

	/**
	 * distinct_field is part of identity, so a plain count and a distinct count on the same column
	 * are different keys.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + distinct_field;
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CountKey other = (CountKey) obj;
		if (distinct_field != other.distinct_field)
			return false;
		return true;
	}

	public CountKey(ColumnKey columnKey, TargetFilter filter) {
		super(columnKey, filter);
	}

	/**
	 * distinct is the field index later passed to the cube's distinct-count lookup.
	 */
	public CountKey(ColumnKey columnKey, TargetFilter filter, int distinct) {
		this(columnKey, filter);
		this.distinct_field = distinct;
	}

	public int getSumaryType() {
		return 4;
	}

	public SumaryCalculator createSumaryCalculator(BITableIndex cubeIndexLoader,
			Node root) {
		return new SumaryCalculator(cubeIndexLoader, this, root);
	}

	@Override
	public Double calculateChildNodes(TargetGettingKey key, Collection<Node> childNode) {
		return calculateNodes(key, childNode);
	}

	@Override
	public Double calculateChildNodes(Collection<Node> childNode) {
		return calculateNodes(this, childNode);
	}

	/**
	 * For plain counts, children without a value add nothing, so an empty collection gives 0.0
	 * rather than null, unlike SumKey.
	 */
	private Double calculateNodes(Object key, Collection<Node> childNode) {
		if (distinct_field != -1) {
			return null;
		}
		double result = 0;
		for (Node node : childNode) {
			Number value = node.getSumaryValue(key);
			if (value != null) {
				result += value.doubleValue();
			}
		}
		return new Double(result);
	}
	@Override
	protected void runTraversal(BITableIndex cubeIndexLoader, Node root) {
		// Unlike SumaryKey.runTraversal, this writes a value even when the node index is null or
		// empty. It ANDs with filterIndex whenever that index was computed, not whenever a filter
		// exists.
		root.setSumaryValue(this, createSumValue(filterIndex == null || root.getIndex() == null ? root.getIndex() : root.getIndex().AND(filterIndex), cubeIndexLoader));
	}

	@Override
	protected double createSumValue(GroupValueIndex filterIndex,
			BITableIndex cube) {
		// Example: a node index with 5 set positions gives 5.0, and a null index gives 0 on the
		// plain path. On the distinct path the index is handed to the cube as it is, even when
		// null.
		return distinct_field != -1 ? cube.getDistinctCountValue(filterIndex,
				distinct_field) : filterIndex == null ? 0 : filterIndex
				.get1PostionCount();
	}

}
