/*
 * Contract for a summary target over a tree of result Node objects. Implementations compute
 * per-node values through doCalculator or a SumaryCalculator. They recombine child nodes' values
 * through the two calculateChildNodes overloads, looked up either under a TargetGettingKey or
 * under the key the implementation picks.
 */
package com.fr.bi.cube.engine.calculator.key;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BITableDefine;

import java.util.Collection;

public interface BITargetKey extends BITableDefine{
	//记录组
	public abstract int getSumaryType();

	public abstract SumaryCalculator createSumaryCalculator(BITableIndex cubeIndexLoader,Node root);

	public abstract int hashCode();

	public abstract void calculateFilterIndex();

	public abstract void doCalculator(BITableIndex cubeIndexLoader,Node root);

	public abstract BITargetKey[] createCalcualteTargets();

	public abstract Double calculateChildNodes(TargetGettingKey summaryKey,Collection<Node> childNode);

	public abstract Double calculateChildNodes(Collection<Node> childNode);
}
