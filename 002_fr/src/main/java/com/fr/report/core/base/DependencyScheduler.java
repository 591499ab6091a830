/*
 * Runs a set of named elements whose formulas can refer to one another, computing each one once
 * while honouring dependencies found along the way. Subclasses fill nameMap, stateList,
 * elementList, dependencyFlags and costList with one parallel entry per index, then call
 * findNextPending and executeAndRelease in a loop. markDependents handles the names an element
 * refers to: a not-started target is run at once, recursively, and a target still running is
 * recorded in the current element's flags. executeAndRelease parks an element flagged on a running
 * one as blocked, then finishes it through runDeferred once none of its flagged targets is
 * running.
 */
package com.fr.report.core.base;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 因解析表达式导致的dependency计算.
 */
public abstract class DependencyScheduler {

    /**
     * Maps element names to their index; that index is shared by all parallel lists below.
     */
    protected ListMap nameMap = null;
    /**
     * Index of the element being worked on; markDependents swaps it to a nested target and
     * restores it afterwards.
     */
    protected int currentIndex = 0;
    /**
     * Scan cursor for findNextPending; it only moves forward.
     */
    protected int nextIndex = 0;
    protected IntList stateList = null;

    protected static final int STATE_BLOCKED = 2;// 等待依赖元素
    protected static final int STATE_DONE = 1;
    protected static final int STATE_RUNNING = -1;
    protected static final int STATE_NOT_STARTED = 0;


    protected Map dependencyMap;
    protected List elementList;
    /**
     * One int[] per element; entry j is set to 1 when this element was found to depend on element
     * j while j was running.
     */
    protected List dependencyFlags;
    /**
     * Holds the Long cost from computeCost for each element, so a deferred run can reuse it.
     */
    protected List costList;
    protected ReportContext currentElement;

    protected abstract long computeCost(ReportContext element);

    protected abstract void runElement(ReportContext element, long cost);

    protected abstract void runDeferred(int index);

    // 按顺序查找下一个未被调度或者至少未被调度运行的元素
    protected boolean findNextPending() {
        // Scans forward from nextIndex only, so earlier slots are never revisited. A slot holding
        // no element (left to run on demand) is passed over.
        if (nameMap == null) {
            return false;
        }
        final int size = stateList.size();
        for (int i = this.nextIndex; i < size; i++) {
            if (STATE_NOT_STARTED == stateList.get(i)) {
                // currentIndex and nextIndex advance even when the slot is empty, so an empty slot
                // is passed over for good.
                currentIndex = i;
                nextIndex = i + 1;
                currentElement = (ReportContext) elementList.get(i);
                if (currentElement != null) {
                    return true;
                }
            }
        }
        return false;
    }
    protected void executeAndRelease(ReportContext expandContextHandler) {

        // 设置当前的执行状态
        stateList.set(currentIndex, STATE_RUNNING);

        // The cost is computed while this element is marked RUNNING, so references found during
        // this step that point back to it are flagged rather than run again.
        long cost = this.computeCost(expandContextHandler);

        // Stored before the blocking check, because runDeferred reads this value later.
        costList.set(currentIndex, new Long(cost));

        int[] dependencyFlag = (int[]) dependencyFlags.get(currentIndex);

        // Any flagged dependency still running blocks this element; it stays BLOCKED until a later
        // pass below releases it.
        for (int i = 0; i < dependencyFlag.length; i++) {
            if (dependencyFlag[i] == 1
                    && stateList.get(i) == STATE_RUNNING) {
                stateList.set(currentIndex, STATE_BLOCKED);
                return;// 如果当前元素依赖于其他计算中的元素，那么等待
            }
        }
        this.runElement(expandContextHandler, cost);
        stateList.set(currentIndex, STATE_DONE);

        // 看看是否别人也在等着改变自己的状态. 如果有, 则按照被依赖关系做一个循环处理. 试着触发所有待运行的元素.
        for (int c = 0; c < stateList.size(); c++) {
            if (stateList.get(c) == STATE_BLOCKED) {
                int[] flags = (int[]) dependencyFlags.get(c);
                boolean flag = true;
                // A blocked element is released only when none of its flagged dependencies is
                // still RUNNING.
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i] == 1
                            && stateList.get(i) == STATE_RUNNING) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    // Runs with the cost saved earlier; the release loop makes one pass over all
                    // indexes.
                    runDeferred(c);
                    stateList.set(c, STATE_DONE);
                }
            }
        }
    }
    protected ReportContext getCurrentElement() {
        return currentElement;
    }
    public abstract TemplateElementCase getTemplateElementCase(int index);
    public abstract ResultElementCase getResultElementCase(int index);
    /**
	 * 获得名称的索引
	 * @param name 名称
	 * @return 找不到时返回-1
	 */
    public int indexOfName(String name){
        // Returns -1 for a blank name, before any map is set up, or when the name is unknown.
        if (StringUtils.isNotBlank(name) && nameMap != null) {
            return nameMap.indexOf(name);
        }
        return -1;
    }

    /**
	 * 获得对应的ExpandContext.
	 */
    public ReportContext getElement(int index){
        return (ReportContext)elementList.get(index);
    }

    /**
	 * 获得当前的序号.
	 */
    public int getCurrentIndex(){
        return currentIndex;
    }

    public int indexOfElement(ReportContext p) {
        return elementList.indexOf(p);
    }

    public boolean isFinished(int index) {
        // True only while the element is RUNNING or BLOCKED; a not-started or done element gives
        // false.
        return this.stateList.get(index) == STATE_RUNNING || this.stateList.get(index) == STATE_BLOCKED;
    }

    /**
	 * 获得依赖列表中指定位置的名字.
	 */
    protected abstract String getNameAt(List dependencyList, int idx);

    /**
	 * 根据公式计算出来的依赖关系的名字, 按顺序扫描这些具体的计算, 有些计算可能会导致另外一些计算的挂起.
	 *
	 * @param dependencies   依赖关系集合
	 * @param detailcontext  当前的子报表
	 */
    public void markDependents(List dependencies, ReportContext detailcontext) {

        if (dependencies.isEmpty() || nameMap == null) {
            return;
        }
        int size = dependencies.size();
        for (int i = 0; i < size; i++) {
            String dependstr = getNameAt(dependencies, i);
            if (StringUtils.isBlank(dependstr)) {
                continue;
            }
            // Unknown names and references to the current element itself are ignored.
            int idx = nameMap.indexOf(dependstr);
            if (idx < 0 || idx == this.currentIndex) {
                continue;
            }
            int status = stateList.get(idx);
            // A not-started target is computed at once, with currentIndex moved to it so its
            // state, cost and result land at its own index; the caller's index is restored
            // afterwards.
            if (status == STATE_NOT_STARTED) {
                int oldIdx = currentIndex;
                currentIndex = idx;
                ReportContext tmp = (ReportContext) elementList.get(idx);
                if (tmp != null) {
                    executeAndRelease(tmp);
                }
                currentIndex = oldIdx;
            } else if (status == STATE_RUNNING) {
                int flags[] = (int[]) dependencyFlags.get(this.currentIndex);
                flags[idx] = 1;
            }
        }
    }
}
