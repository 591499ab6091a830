/*
 * Base for derived targets whose value comes from other targets already stored on the node tree,
 * not from the cube. doCalculator ignores the index loader and goes straight to
 * calCalculateTarget. The summary-calculator, sub-target, filter-index and user-filter hooks here
 * do nothing or return null or false, so subclasses override what they need. Results are written
 * under one TargetGettingKey, built lazily from this key and targetName.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Map;

/**
 * 运算指标 不储存结果
 */
public abstract class BICalculatorTargetKey extends BITableKey implements BITargetKey {

	private static final long serialVersionUID = 1212276867649498993L;

	private String targetName;
	protected Map targetMap;
	/**
	 * Transient, so after deserialization it is null again and createTargetKey rebuilds it on
	 * first use.
	 */
	private transient TargetGettingKey targetGettingKey;

	protected String getTargetName() {
		return targetName;
	}

	/**
	 * Passes null to BITableKey, so this key carries no column of its own and takes its identity
	 * from targetName.
	 */
	public BICalculatorTargetKey(String targetName, Map targetMap) {
		super(null);
		this.targetName = targetName;
		this.targetMap = targetMap;
	}
	
	public abstract boolean isAllFieldsReady(Node root);

	public abstract void calCalculateTarget(Node root);

	public void doCalculator(BITableIndex cubeIndexLoader, Node root) {
		calCalculateTarget(root);
	}

	protected TargetGettingKey createTargetKey() {
		if (targetGettingKey == null) {
			targetGettingKey = new TargetGettingKey(this, targetName);
		}
		return targetGettingKey;
	}

	/**
	 * Mixes the summary type with targetName; a null targetName contributes 0.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getSumaryType();
		result = prime * result
				+ ((targetName == null) ? 0 : targetName.hashCode());
		return result;
	}

	/**
	 * Compares only the runtime class and targetName; targetMap plays no part in identity.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BICalculatorTargetKey other = (BICalculatorTargetKey) obj;
		if (targetName == null) {
			if (other.targetName != null)
				return false;
		} else if (!targetName.equals(other.targetName))
			return false;
		return true;
	}

	public SumaryCalculator createSumaryCalculator(
			BITableIndex cubeIndexLoader, Node root) {
		return null;
	}

	public BITargetKey[] createCalcualteTargets() {
		return null;
	}

	public void calculateFilterIndex() {
	}

	public GroupValueIndex getFilterIndex() {
		return null;
	}

	public boolean userFilter() {
		return false;
	}
}
