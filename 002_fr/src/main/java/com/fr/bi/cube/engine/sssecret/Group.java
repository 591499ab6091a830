/*
 * Builds and caches a tree of grouping nodes, one level per ColumnKey, under a root whose index is
 * the dimension filter, and computes summaries on that tree for target keys. executor either
 * reuses the finished tree, adding base data for a key it has not seen, or starts an
 * ExecutorThread that rebuilds the tree and runs the summary calculators while the caller waits on
 * this object's monitor. The volatile flags isSleeped, end_calculate and calculateFromBegin are
 * the state the thread and its callers share, and executor and the copying constructor spin until
 * isSleeped is true. getPageResultNode hands out the root's children sixteen at a time, waiting
 * while the thread is still adding them.
 */
package com.fr.bi.cube.engine.sssecret;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.exception.TooManySumarysException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.detail.ConnectionRowGetter;
import com.fr.bi.cube.engine.report.detail.DetailExecutor;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class Group {

    /**
     * Volatile because the worker thread replaces it, or sets it to null after
     * TooManySumarysException, while other threads read it.
     */
    private volatile Node root;
    private int len;
    /**
     * Number of leading tree levels copied from a shared root before regrouping with this group's
     * columns. At 0 the whole tree is built from scratch.
     */
    private int start_index = 0;

    /**
     * Used as a set of target keys whose base summary data has already been added; the stored
     * value is always 0.
     */
    private Map<BITargetKey, Integer> existed_sumIndex = new ConcurrentHashMap<BITargetKey, Integer>(2);
    /**
     * True when no ExecutorThread is running. executor, the copying constructor and the thread
     * itself all rely on it.
     */
    private volatile boolean isSleeped = true;
    /**
     * True when root holds a tree built for this group's columns that can be reused without a new
     * thread. It is false on a copied group until that group's thread finishes.
     */
    private volatile boolean calculateFromBegin = true;
    /**
     * Set when the worker thread finishes, failure included. The paging code reads it to stop
     * waiting for more children.
     */
    private volatile boolean end_calculate = false;
    //维度筛选条件
    private GroupValueIndex start_gvi;
    //分组节点
    private ColumnKey[] column;

    /**
     * Page size is 1 << 4, that is 16 children per page.
     */
    private static final int PAGE_GROUP_STEP = 4;

    public Group(ColumnKey[] column, GroupValueIndex gvi) {
        this.column = column;
        len = column.length;

        this.start_gvi = gvi;
    }

    /**
     * Shares the root of another group once that group's worker is idle and keeps its first
     * start_index levels. Clearing calculateFromBegin forces the next executor call to regroup the
     * levels below them with ck.
     */
    public Group(int start_index, Group group, ColumnKey[] ck) {
        this(ck, group.start_gvi);
        while (!group.isSleeped) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
        this.root = group.root;
        this.start_index = start_index;
        this.calculateFromBegin = false;
    }

    public Node executor(int rowDirection, BITargetKey key) {
        // Spins in 1 ms steps until any running worker has finished, so the tree is not read while
        // it is being rebuilt.
        while (!isSleeped) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ignore) {
            }
        }
        // The cached tree is reused only when it was fully built for these columns and either has
        // children or there are no columns at all. With no columns the root alone is the result.
        if (this.calculateFromBegin && root != null && (root.getChildLength() != 0 || len == 0)) {
            if (key == null) {
                if (this.existed_sumIndex.size() == 0) {
                    return root.sumary(key, len);
                } else {
                    return root.sumary(key, len);
                }
            } else {
                // dataKey stays null for a key already recorded, so only a key's first request
                // passes it to addBaseSummaryData. The key is recorded before that call.
                BITargetKey dataKey = null;
                if (!this.existed_sumIndex.containsKey(key)) {
                    dataKey = key;
                    this.existed_sumIndex.put(key, 0);
                }
                return root.addBaseSummaryData(dataKey, len).sumary(key, len);
            }
        } else {
            // Otherwise a worker thread builds the tree. A missing root is first created with the
            // dimension filter index, so the worker has a starting index.
            ExecutorThread eee = new ExecutorThread();
            eee.key = key;
            if (root == null) {
                root = new Node(null, null);
                root.setIndex(start_gvi);
            }
            if (key != null) {
                this.existed_sumIndex.put(key, 0);
            }
            try {
                synchronized (this) {
                    // Started while holding the lock, so the thread's notifyAll cannot come before
                    // this wait.
                    eee.start();
                    this.wait();
                }
            } catch (InterruptedException e1) {
                FRContext.getLogger().error(e1.getMessage(), e1);
            }
        }
        // root is null here only when the worker caught TooManySumarysException, which is thrown
        // again to the caller.
        if(this.root == null){
            throw new TooManySumarysException();
        }
        return root.sumary(key, len);
    }

    /**
     * 释放分组
     */
    public void release() {

    }

    /**
     * 分页分组
     */
    public Node getPageResultNode(int page_index) {
        // Needs root to be set, so executor must have run first. Example: page 2 covers children
        // 32 to 47, since start is 2 << 4 = 32 and the exclusive end is 3 << 4 = 48.
        if (page_index<0){
            return null;
        }
        int start_index = page_index << PAGE_GROUP_STEP;
        int end_index = (page_index + 1) << PAGE_GROUP_STEP;
        int child_node_count = root.getChildLength();
        Node rtn = new Node(null,null);
        // More children than the page end means the page is already complete and can be copied at
        // once.
        if (child_node_count > end_index) {
            addChildFromTo(rtn, start_index, end_index);
            return rtn;
        }
        // A partly filled page is returned as it is once the worker has ended; while it runs, the
        // caller waits for the page to fill.
        if (child_node_count >= start_index) {
            if (end_calculate) {
                addChildFromTo(rtn, start_index, child_node_count);
                return rtn;
            } else {
                getNode(rtn, start_index, end_index);
                return rtn;
            }
        }

        // The page starts past the last child. It is empty once calculation has ended; otherwise
        // the caller waits in case more children arrive.
        if (end_calculate) {
            return rtn;
        }
        getNode(rtn, start_index, end_index);
        return rtn;
    }

    private void getNode(Node rtn, int start_index, int end_index) {
        // Polls every 10 ms until the root has enough children for the whole page or the worker
        // has ended.
        while (!end_calculate && root.getChildLength() < end_index) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        int child_node_count = root.getChildLength();
        // After the end, a page past the last child stays empty and a partial page stops at the
        // last child. While still running, the loop above has ensured that end_index children
        // exist.
        if (end_calculate) {
            if (child_node_count < start_index) {
                return;
            }
            if (child_node_count > end_index) {
                addChildFromTo(rtn, start_index, end_index);
            } else {
                addChildFromTo(rtn, start_index, child_node_count);
            }
        } else {
            addChildFromTo(rtn, start_index, end_index);
        }
    }

    private void addChildFromTo(Node rtn, int start_index, int end_index) {
        for (int i = start_index; i < end_index; i++) {
            rtn.addChild(root.getChild(i));
        }
    }

    private class ExecutorThread extends Thread {

        /**
         * Target key for this run, set to null after a run completes without an exception.
         */
        private volatile BITargetKey key;
        /**
         * Count of summary calculators created in the current run, reset to 0 when the run ends.
         */
        private volatile int sumcount;

        /**
         * Recursively adds one level of child nodes per column under father_node, each child's
         * index being the parent's index ANDed with that value's index. At depth len it registers
         * a summary calculator for the leaf. Children whose combined index is null or empty are
         * left out.
         */
        private void getSumIndexs(int column_index, Node father_node, List sumIndex, BITableIndex tableIndex) {
            if (len == column_index) {
                if (key != null ) {
                    sumIndex.add(key.createSumaryCalculator(tableIndex, father_node));
                    sumcount++;
                }
                return;
            }
            // Large-group columns are not walked through a value map. Their distinct values are
            // collected from the rows under the parent instead.
            if (column[column_index].isLargeGroup()) {
                final GroupValueIndex parentIndex = father_node.getIndex();
                if(parentIndex == null || parentIndex.isAllEmpty()) {
                    return;
                }
                Node previous = null;


                final TreeSet treeSet = new TreeSet(column[column_index].getComparator());

                final ConnectionRowGetter getter = new ConnectionRowGetter(DetailExecutor.creatDirectTableConnection(column[column_index].getRelationList(key.createKey())));
                final BITableIndex ti = CubeIndexLoader.getInstance().getTableIndex(column[column_index]);
                final int columnIndex = column[column_index].getColumnIndex();
                // 把这个列所有的值都查出来
                parentIndex.Traversal(new TraversalAction() {
                    @Override
                    public void actionPerformed(int[] row) {
                        int[] connectRows = row;
                        for(int i = 0, len = connectRows.length; i < len; i++) {
                            // Each parent row is mapped through the connection to a row of the
                            // column's table. Unconnected rows (-1) and null values are skipped,
                            // and the TreeSet sorts and removes duplicates with the column's
                            // comparator.
                            int rows = getter.getConnectedRow(connectRows[i]);
                            if(rows > -1) {
                                Object v = ti.getRow(columnIndex, rows);
                                if(v != null) {
                                    treeSet.add(v);
                                }
                            }
                        }
                    }
                });
                // 排序，放在Object数组里，这里是关键，不能用MAP存储！！！否则就乱序了！！
                Iterator itr = treeSet.iterator();
                int vs_length = treeSet.size();
                Object[] vs = new Object[vs_length];
                int idx = 0;
                while (itr.hasNext()) {
                    vs[idx++] = itr.next();
                }
                // The returned indexes line up position by position with vs, which is why the
                // values are kept in an array.
                Object[] indexArr = column[column_index].createValueMap(key.createKey()).get(vs);

                for(int vi = 0; vi < vs_length; vi++) {
                    Object v = vs[vi];
                    GroupValueIndex valueIndex = (GroupValueIndex) indexArr[vi];
                    GroupValueIndex gvi = parentIndex != null && valueIndex != null ? parentIndex.AND(valueIndex) : null;
                    Node tmp_node = new Node(column[column_index], v);
                    tmp_node.setIndex(gvi);
                    if (gvi != null && !gvi.isAllEmpty()) {
                        father_node.addChild(tmp_node);
                        this.getSumIndexs(column_index + 1, tmp_node, sumIndex, tableIndex);
                        // A non-last level with no surviving children gets a chain of empty-valued
                        // placeholder nodes down to the last column.
                        if (column_index != len - 1 && tmp_node.getChildLength() == 0) {
                            tmp_node.addChild(createEmptyChild(this.key, column_index + 1));
                        }
                        // Consecutive children are linked as siblings in the order they are added.
                        if (previous != null) {
                            CubeUtils.setSibing(previous, tmp_node);
                        }
                        previous = tmp_node;
                    }
                }
            } else {
                Iterator iter = column[column_index].createValueMapIterator(key.createKey());
                if (iter == null) {
                    return;
                }
                Node previous = null;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // This local hides the key field, which is why the placeholder call below
                    // names this.key.
                    Object key = entry.getKey();
                    GroupValueIndex valueIndex = (GroupValueIndex) entry.getValue();
                    GroupValueIndex parentIndex = father_node.getIndex();
                    GroupValueIndex gvi = parentIndex != null && valueIndex != null ? parentIndex.AND(valueIndex) : null;
                    Node tmp_node = new Node(column[column_index], key);
                    tmp_node.setIndex(gvi);
                    if (gvi != null && !gvi.isAllEmpty()) {
                        father_node.addChild(tmp_node);
                        this.getSumIndexs(column_index + 1, tmp_node, sumIndex, tableIndex);
                        if (column_index != len - 1 && tmp_node.getChildLength() == 0) {
                            tmp_node.addChild(createEmptyChild(this.key, column_index + 1));
                        }
                        if (previous != null) {
                            CubeUtils.setSibing(previous, tmp_node);
                        }
                        previous = tmp_node;
                    }
                }
            }

        }

        private Node createEmptyChild(BITargetKey key,int index) {
            // Example: with three columns, index 1 gives a node for column 1 holding one child for
            // column 2, both with an empty string as data.
            if (index==len-1){
                return new Node(column[index],"");
            }
            Node node =new Node(column[index],"");
            node.addChild(createEmptyChild(key,index+1));
            return node;
        }

        /**
         * Copies the tree level by level from father_node into tmp_node, keeping each node's data
         * and index, until column_index reaches start_index. From there the subtree is regrouped
         * with getSumIndexs, starting at column start_index. With start_index 0 the first call
         * regroups everything.
         */
        private void createSumNode(int column_index, Node father_node, List sumIndex, BITableIndex tableIndex, Node tmp_node) {
            if (column_index >= start_index) {
                getSumIndexs(start_index, tmp_node, sumIndex, tableIndex);
                if(tmp_node.getChildLength() == 0){
                    tmp_node.addChild(createEmptyChild(key,column_index));
                }
                return;
            }
            Node previous = null;
            int child_count = father_node.getChildLength();
            for (int i = 0; i < child_count; i++) {
                Node t = father_node.getChild(i);
                Node child_node = new Node(t, t.getData());
                child_node.setIndex(t.getIndex());
                tmp_node.addChild(child_node);
                createSumNode(column_index + 1, t, sumIndex, tableIndex, child_node);
                if (previous != null) {
                    CubeUtils.setSibing(previous, child_node);
                }
                previous = child_node;
            }
        }

        @Override
        public void run() {
            try {
                // Marking the group busy tells executor and the copying constructor to wait.
                end_calculate = false;
                isSleeped = false;
                // With no key the thread only notifies and ends, leaving the tree as it is.
                if (this.key == null) {
                    return;
                }
                List sumIndex = new ArrayList();
                key.calculateFilterIndex();
                BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(this.key);
                // With no columns a single calculator covers the root. Otherwise a new root is
                // built beside the current one and swapped in only after the whole tree is
                // grouped.
                if (column.length == 0) {
                    sumIndex.add(key.createSumaryCalculator(tableIndex, root));
                } else {
                    Node tmp_node = new Node(root, root.getData());
                    tmp_node.setIndex(root.getIndex());
                    createSumNode(0, root, sumIndex, tableIndex, tmp_node);
                    root = tmp_node;
                }
                try {
                    CubeUtils.invokeCalculatorThreads(sumIndex);
                } catch (InterruptedException e) {
                }
                // Resetting these makes the rebuilt tree the cached one for later executor calls.
                start_index = 0;
                key = null;
                calculateFromBegin = true;

            } catch (TooManySumarysException tss) {
                root = null;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                // Wakes the thread blocked in executor on every outcome; the idle flags are set
                // right after.
                synchronized (Group.this) {
                    Group.this.notifyAll();
                }
                end_calculate = true;
                isSleeped = true;
                sumcount = 0;
            }
        }
    }

}
