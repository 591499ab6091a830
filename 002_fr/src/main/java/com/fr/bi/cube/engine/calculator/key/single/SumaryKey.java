/*
 * Base for column-backed summary targets. It holds a column index and an optional TargetFilter,
 * and calculateFilterIndex turns the filter into a row index. doCalculator ANDs the node's row
 * index with that filter index and passes the result to the subclass's createSumValue, storing the
 * number on the node under this key. When a filter is set, calculateFilterIndex has to run before
 * doCalculator, because runTraversal reads filterIndex. Identity combines the inherited key,
 * summary type, column index and filter.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.target.filter.TargetFilter;

public abstract class SumaryKey extends BITableKey implements BITargetKey {
	private static final long serialVersionUID = 4488941101288139865L;

	private int sumaryIndex;

	private TargetFilter filter;

	/**
	 * Transient: it is not serialized and is rebuilt only by calculateFilterIndex.
	 */
	protected transient GroupValueIndex filterIndex = null;

	protected SumaryKey(ColumnKey columnKey, TargetFilter filter) {
		super(columnKey);
		this.filter = filter;
		// The summary column index is taken from the column key, so a null columnKey throws here.
		this.setSumaryIndex(columnKey.getColumnIndex());
	}

	public void calculateFilterIndex() {
		if (filter != null) {
			filterIndex = filter.createFilterIndex(createKey());
		}
	}

	public void doCalculator(BITableIndex cubeIndexLoader, Node root) {
		runTraversal(cubeIndexLoader, root);
	}

	protected void runTraversal(BITableIndex cubeIndexLoader, Node root) {
		GroupValueIndex index = root.getIndex();
		// A node with no index gets no value at all.
		if (index != null) {
			if (filter != null) {
				runValue(cubeIndexLoader, root, index.AND(filterIndex));
			} else {
				runValue(cubeIndexLoader, root, index);
			}
		}
	}

	protected abstract double createSumValue(GroupValueIndex filterIndex,
			BITableIndex cube);

	/**
	 * Empty row sets are skipped, so a node matching no rows has no value rather than 0. That is
	 * what lets SumKey, MaxKey and MinKey return null when no child has data.
	 */
	private void runValue(BITableIndex cubeIndexLoader, Node root,
			GroupValueIndex index) {
		if (!index.isAllEmpty()) {
			root.setSumaryValue(this, createSumValue(index, cubeIndexLoader));
		}
	}

	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime
				* result
				+ (int) (getSumaryType() ^ (getSumaryType() >>> 32));
		result = prime * result
				+ (int) (sumaryIndex ^ (sumaryIndex >>> 32));
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SumaryKey other = (SumaryKey) obj;
		if (filter == null) {
			if (other.filter != null)
				return false;
		} else if (!filter.equals(other.filter))
			return false;
		if (sumaryIndex != other.sumaryIndex)
			return false;
		if (getSumaryType() != other.getSumaryType())
			return false;
		return true;
	}

	/**
	 * -1 counts as unset; the error is only logged and -1 is still returned.
	 */
	public int getSumaryIndex() {
		if (sumaryIndex == -1) {
			FRContext.getLogger().error("sumaryIndex is not set!");
		}
		return sumaryIndex;
	}

	public void setSumaryIndex(int sumaryIndex) {
		this.sumaryIndex = sumaryIndex;
	}

	/**
	 * A plain summary key is its own single sub-target.
	 */
	public BITargetKey[] createCalcualteTargets() {
		return new BITargetKey[] { this };
	}

	/**
	 * Example: the inherited text followed by ".3" for column index 3.
	 */
	public String toString() {
		return super.toString() + "." + sumaryIndex;
	}
}
