/*
 * Sum target. For each node the cube sums the summary column over the node's filtered rows. Over
 * child nodes the non-null child values are added, giving null when no child has a value. Sum is a
 * nested worker thread that drains a shared queue into a running total until stopRunning has been
 * called and the queue is empty.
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
import java.util.Queue;

public class SumKey extends SumaryKey {

	private static final long serialVersionUID = 3092151610397394316L;

	public SumKey(ColumnKey columnKey, TargetFilter filter) {
		super(columnKey, filter);
	}

	public int getSumaryType() {
		return 0;
	}

	public SumaryCalculator createSumaryCalculator(BITableIndex cubeIndexLoader,
			Node root) {
		return new SumaryCalculator(cubeIndexLoader, this, root);
	}

	protected double createSumValue(GroupValueIndex filterIndex,
			BITableIndex cube) {
		return cube.getSUMValue(filterIndex, getSumaryIndex());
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
	 * hasValue separates having no data (null) from a real total of zero; children with 2 and -2
	 * give 0.0.
	 */
	private Double calculateNodes(Object key, Collection<Node> childNode) {
		double result = 0;
		boolean hasValue = false;
		for (Node node : childNode) {
			Number value = node.getSumaryValue(key);
			if (value != null) {
				result += value.doubleValue();
				hasValue = true;
			}
		}
		return hasValue ? new Double(result) : null;
	}

	public class Sum extends Thread {
		private Queue<Double> queue;
		private double result = 0;
		/**
		 * Volatile, so a stopRunning call from another thread is seen by the loop in run.
		 */
		private volatile boolean running = true;

		public Sum(Queue<Double> queue) {
			this.queue = queue;
		}

		public void run() {
			// After stopRunning the outer loop still drains what remains, so every item queued
			// before the stop is added.
			while (running || !queue.isEmpty()) {
				while (!queue.isEmpty()) {
					result += queue.remove().doubleValue();
				}
			}
		}

		/**
		 * result is a plain field written only by the worker thread, so the full total is known
		 * only after run has returned.
		 */
		public double getResult() {
			return result;
		}

		public void stopRunning() {
			this.running = false;
		}
	}
}
