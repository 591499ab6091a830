/*
 * Drives one node per named slot through the states ready, running, blocked and done. nextPending
 * moves forward to the next ready slot. process computes its cost, then either stores its result
 * or parks it as blocked until the slots it waits on finish. markDependents lets a node run the
 * ready slots it references first, recursing through process. Subclasses size nameIndex, states,
 * nodes, dependencies and costs to one entry per slot.
 */
package com.fr.report.core.executor;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;

import java.util.List;
import java.util.Map;

public abstract class DependencyTraverser {

	/**
	 * Null means nothing was set up, so nextPending returns false and indexOfName returns -1.
	 */
	protected ListMap nameIndex = null;
	protected int currentIndex = 0;
	protected int nextIndex = 0;
	protected IntList states = null;

	protected static final int STATE_BLOCKED = 2;
	protected static final int STATE_DONE = 1;
	protected static final int STATE_RUNNING = -1;
	protected static final int STATE_READY = 0;

	protected Map parameters;
	protected List nodes;
	protected List dependencies;
	protected List costs;
	protected DataModelSupport current;

	protected abstract long computeCost(DataModelSupport current);

	protected abstract void storeResult(DataModelSupport current, long cost);

	protected abstract void flushResult(int blockedIndex);

	protected boolean nextPending() {
		if (nameIndex == null) {
			return false;
		}
		// Scanning starts at nextIndex, not zero, so passed slots are not revisited; a ready slot
		// with a null node ends the scan with false.
		int nexIndex = nextIndex;
		int size = states.size();
		while (nexIndex < size) {
			if (states.get(nexIndex) == STATE_READY) {
				currentIndex = nexIndex;
				nextIndex = nexIndex + 1;
				current = (DataModelSupport) nodes.get(nexIndex);
				return current != null;
			}
			nexIndex++;
		}
		return false;
	}

	protected void process(DataModelSupport node) {
		states.set(currentIndex, STATE_RUNNING);
		long cost = computeCost(node);
		costs.set(currentIndex, new Long(cost));
		// markDependents sets entry i of this row to STATE_DONE (1) when this node referenced slot
		// i while i was running; any such slot still running blocks this node, which keeps its
		// cost for later.
		int touches[] = (int[]) dependencies.get(currentIndex);
		for (int i = 0; i < touches.length; i++) {
			if (touches[i] == STATE_DONE && states.get(i) == STATE_RUNNING) {
				states.set(currentIndex, STATE_BLOCKED);
				return;
			}
		}

		storeResult(node, cost);

		states.set(currentIndex, STATE_DONE);

		// Finishing may free blocked nodes. Example: slot 0 references running slot 1 and blocks;
		// when slot 1 reaches this loop, slot 0 is flushed with its saved cost.
		for (int i = 0; i < states.size(); i++) {
			if (states.get(i) == STATE_BLOCKED) {
				int touches2[] = (int[]) dependencies.get(i);
				boolean redy = true;
				for (int j = 0; j < touches2.length; j++) {
					if (touches2[j] == STATE_DONE && states.get(j) == STATE_RUNNING) {
						redy = false;
						break;
					}
				}
				if (redy) {
					flushResult(i);
					states.set(i, STATE_DONE);
				}
			}
		}

	}

	protected DataModelSupport getCurrent() {
		return current;
	}

	public abstract TemplateElementCase getTemplateElementCase(int index);

	public abstract ResultElementCase getResultElementCase(int index);

	public int indexOfName(String name) {
		if (StringUtils.isNotBlank(name) && nameIndex != null) {
			return nameIndex.indexOf(name);
		}
		return -1;
	}

	public DataModelSupport getNode(int index) {
		return (DataModelSupport) nodes.get(index);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int indexOfNode(DataModelSupport node) {
		return nodes.indexOf(node);
	}

	public boolean isPending(int index) {
		return states.get(index) == STATE_RUNNING || states.get(index) == STATE_BLOCKED;
	}

	protected abstract String nameAt(List refs, int index);

	public void markDependents(List dependents, DataModelSupport who) {
		if (dependents.isEmpty() || nameIndex == null) {
			return;
		}
		int size = dependents.size();
		for (int i = 0; i < size; i++) {
			String name = nameAt(dependents, i);
			if (StringUtils.isNotBlank(name)) {
				int index = nameIndex.indexOf(name);
				if (index >= 0 && index != currentIndex) {
					int state = states.get(index);
					if (state == STATE_READY) {
						// currentIndex is borrowed for the referenced slot and restored
						// afterwards, so the caller's later bookkeeping stays on its own slot.
						int lastIndex = currentIndex;
						currentIndex = index;
						DataModelSupport current = (DataModelSupport) nodes.get(index);
						if (current != null) {
							process(current);
						}
						currentIndex = lastIndex;
					} else if (state == STATE_RUNNING) {
						// The referenced slot is mid-computation, so it is marked in this slot's
						// row, which makes process block this slot.
						int touches[] = (int[]) dependencies.get(currentIndex);
						touches[index] = STATE_DONE;
					}
				}
			}
		}
	}
}
