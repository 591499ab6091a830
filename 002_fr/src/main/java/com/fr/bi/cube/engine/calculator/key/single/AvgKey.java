/*
 * Average target, computed as the ratio of a SumKey to a CountKey over the same column and filter.
 * createCalcualteTargets exposes both sub-targets for calculation. calCalculateTarget then reads
 * their values from each node and writes the quotient under this target's own key, recursing
 * through every child. The calculateChildNodes overloads recombine child values by dividing the
 * combined sum by the combined count, rather than averaging child averages.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BIFormulaCalculatorTargetKey;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.target.filter.TargetFilter;

import java.util.Collection;
import java.util.Map;

public class AvgKey extends BIFormulaCalculatorTargetKey {
	private static final long serialVersionUID = -3295444053220157499L;

	private BITargetKey sum;

	private BITargetKey count;

	/**
	 * Used here only in equals and hashCode; the sub-targets carry the filter that actually
	 * restricts rows.
	 */
	private TargetFilter filter;

	/**
	 * Builds sum and count on the same column and filter, so numerator and denominator cover the
	 * same rows.
	 */
	public AvgKey(ColumnKey columnKey, TargetFilter filter, String targetName) {
		this(new SumKey(columnKey, filter), new CountKey(columnKey, filter),
				filter, targetName);
	}

	protected AvgKey(BITargetKey sum, BITargetKey count, TargetFilter filter,
			String targetName) {
		super(null, targetName, null);
		this.filter = filter;
		this.sum = sum;
		this.count = count;
	}

	/**
	 * Returns true without checking the node; calCalculateTarget copes by skipping nodes that lack
	 * either value.
	 */
	public boolean isAllFieldsReady(Node root) {
		return true;
	}

	/**
	 * Ignores the loader and map and recomputes from values already on the node tree.
	 */
	public void doCalculator(TableIndex cubeIndexLoader, Node root, Map tarMap) {
		calCalculateTarget(root);
	}

	public BITargetKey[] createCalcualteTargets() {
		return new BITargetKey[] { sum, count };
	}

	/**
	 * Example: a node with sum 30 and count 4 gets 7.5. A node missing either value, or with count
	 * 0, gets nothing set, but its children are still visited, so deeper nodes can still be
	 * filled.
	 */
	public void calCalculateTarget(Node root) {
		// Sub-target values are looked up under TargetGettingKeys that pair each sub-key with this
		// target's name, not under the bare sub-keys.
		Double sum = (Double) root.getSumaryValue(new TargetGettingKey(this.sum, getTargetName()));
		Double count = (Double) root.getSumaryValue(new TargetGettingKey(this.count, getTargetName()));
		Double slice = null;
		if (sum != null && count != null && count.doubleValue() != 0) {
			slice = new Double(sum.doubleValue() / count.doubleValue());
			root.setSumaryValue(createTargetKey(), slice);
		}
		int childLength = root.getChildLength();
		for (int i = 0; i < childLength; i++) {
			this.calCalculateTarget(root.getChild(i));
		}
	}

	/**
	 * This key was built with no column, so the key of the sum sub-target stands in for it.
	 */
	public BITableKey createKey() {
		return sum.createKey();
	}

	/**
	 * Adds count, sum and filter on top of the inherited hash of summary type and name.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((count == null) ? 0 : count.hashCode());
		result = prime * result + ((sum == null) ? 0 : sum.hashCode());
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AvgKey other = (AvgKey) obj;
		if (filter == null) {
			if (other.filter != null)
				return false;
		} else if (!filter.equals(other.filter))
			return false;
		if (count == null) {
			if (other.count != null)
				return false;
		} else if (!count.equals(other.count))
			return false;
		if (sum == null) {
			if (other.sum != null)
				return false;
		} else if (!sum.equals(other.sum))
			return false;
		return true;
	}

	/**
	 * Works from combined child totals: children with sums 10 and 20 and counts 2 and 3 give 30/5
	 * = 6, not the mean of 5 and 6.67. Returns null if either total is null or the count is zero.
	 */
	@Override
	public Double calculateChildNodes(TargetGettingKey key, Collection childNode) {
		Double baseSum = sum.calculateChildNodes(new TargetGettingKey(sum, key.getTargetName()), childNode);
		Double baseCount = count.calculateChildNodes(new TargetGettingKey(count, key.getTargetName()), childNode);
		if (baseSum != null && baseCount != null && baseCount.doubleValue() != 0d) {
			return new Double(baseSum.doubleValue() / baseCount.doubleValue());
		}
		return null;
	}

	/**
	 * Same ratio, but each sub-target reads the children under its own key rather than under a
	 * TargetGettingKey.
	 */
	@Override
	public Double calculateChildNodes(Collection childNode) {
		Double baseSum = sum.calculateChildNodes(childNode);
		Double baseCount = count.calculateChildNodes(childNode);
		if (baseSum != null && baseCount != null && baseCount.doubleValue() != 0d) {
			return new Double(baseSum.doubleValue() / baseCount.doubleValue());
		}
		return null;
	}

}
