/*
 * Loads cube table indexes and builds grouped result trees for summary tables and cross tables.
 * One shared instance is replaced on every environment change. It forwards table-index lookups to
 * a cluster or a local reading loader, chosen when it is constructed, and holds callers until its
 * status is 2. loadGroup checks session privileges, adds the targets that the requested ones
 * depend on, builds one grouped tree per target through a cache of groups, merges the trees and
 * then computes calculated targets. loadCrossGroup builds row, column and combined trees this way,
 * then walks their leaves and summary levels to fill a matrix of cross values with filter
 * descriptions.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.CrossRoot;
import com.fr.bi.cube.engine.result.CrossValue;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.sssecret.Group;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.bi.cube.engine.store.UserRightColumnKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.cal.BICalculateTarget;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.stable.EnvChangedListener;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 魔方索引加载类
 */
public class CubeIndexLoader implements CubeTILoader {

    /**
     * Returns the raw status byte; 2 is the value that getTableIndex and regeistIndexCheck treat
     * as ready.
     */
    public byte getTableStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
        // Only a change to status 2 wakes the locks registered through regeistIndexCheck; any
        // other value is just recorded.
        if (status == 2) {
            notifyCheckList();
        }
    }

    /**
     * Blocks the calling thread on p_lock until notifyCheckList runs, unless status is already 2. The lock is added to the
     * list before waiting, so the notify finds it. An interrupt ends the wait silently, and the
     * lock stays in the list until the next notify pass.
     */
    public void regeistIndexCheck(Object p_lock) {
        synchronized (p_lock) {
            indexCheckList.add(p_lock);
            // When the status is already 2, the lock still stays in the list and is removed on the
            // next notify pass.
            if (status == 2) {
                return;
            }
            try {
                p_lock.wait();
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * volatile so the polling loop in getTableIndex sees a status written by another thread; a new
     * instance starts at 0 and so blocks lookups until setStatus(2).
     */
    private volatile byte status = 0;
    /**
     * Delegate for all table-index lookups, fixed once in the constructor.
     */
    private CubeTILoader ti_loader;
    /**
     * Locks parked in regeistIndexCheck; emptied each time notifyCheckList runs.
     */
    private List<Object> indexCheckList = new ArrayList<Object>();

    private void notifyCheckList() {
        // Each lock is notified while holding its own monitor, as notifyAll requires, and every
        // entry, null ones included, is removed, so one registration is woken at most once.
        Iterator iterator = indexCheckList.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj != null) {
                synchronized (obj) {
                    obj.notifyAll();
                }
            }
            iterator.remove();
        }
    }

    protected CubeIndexLoader() {
        // The cluster setting is read only here; a later change to it takes effect only when
        // envChanged builds a new instance.
        if (BIClusterManager.getInstance().useCluster()) {
            ti_loader = ClusterCubeReadingTableIndexLoader.getInstance();
        } else {
            ti_loader = CubeReadingTableIndexLoader.getInstance();
        }
    }

    static {
        // Registered once when the class loads, so every environment change releases the current
        // instance and installs a fresh one.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                CubeIndexLoader.envChanged();
            }
        });
    }

    public static void envChanged() {
        if (loader != null) {
            // The old instance frees its indexes and wakes its waiting locks before it is dropped.
            loader.releaseAll();
        }
        loader = null;
        // Clearing loader makes the next getInstance call pick up this new instance, whose status
        // is 0 until someone calls setStatus(2).
        INDEXHOLDER.holder = new CubeIndexLoader();
    }

    private static CubeIndexLoader loader;

    /**
     * Holder class creates the first instance lazily on first access; envChanged overwrites its
     * field afterwards.
     */
    private static class INDEXHOLDER {
        private static CubeIndexLoader holder = new CubeIndexLoader();
    }

    /**
     * Caches the holder's instance in loader on the first call and returns that cached one until
     * envChanged clears it.
     */
    public static CubeIndexLoader getInstance() {
        if (loader == null) {
            loader = INDEXHOLDER.holder;
        }
        return loader;
    }

    /**
     * Free-memory threshold, in the units of CubeUtils.getAvailableMemSize, at or below which
     * MemoryFit frees indexes and groups.
     */
    private static int min_memsize = 128;

    public void MemoryFit() {
        if (CubeUtils.getAvailableMemSize() <= min_memsize) {
            releaseIndexs();
            //当空闲内存不够的时候就把分组也一起删掉
            GroupManager.getGroupManager().release();
        }
    }

    public void releaseIndexs() {
        // Both reading loaders are released, whichever one ti_loader points to.
        CubeReadingTableIndexLoader.getInstance().releaseAll();
        ClusterCubeReadingTableIndexLoader.getInstance().releaseAll();
    }

    @Override
    public BITableIndex getTableIndex(final BITableDefine table) {
        // Polls every 10 ms until status is 2; an interrupt is ignored and polling goes on, so
        // this returns only after setStatus(2) has run.
        while (status != 2) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
        }
        return ti_loader.getTableIndex(table);
    }

    public BITableIndex getTableIndex(final String db, final String schema, final String tabName, String dblink) {
        // Looks the table up by a key made of database, schema, table name and link.
        return getTableIndex(new BITableKey(db, schema, tabName, dblink));
    }

    public int getFieldIndex(BIAbstractFieldDefine field) {
        // Finds the field's table index and returns the column position of the field name within
        // it.
        return getTableIndex(field.getDbName(), field.getSchema(), field.getTableName(), field.getDBLink()).getColumnIndex(field.getFieldName());
    }

    public ColumnKey createColumnKey(BIAbstractFieldDefine field) {
        // The anonymous subclass only adds a serialVersionUID; the key pairs the field with the
        // column position from getFieldIndex.
        return new ColumnKey(field, getFieldIndex(field)) {
            private static final long serialVersionUID = -1381178070405739113L;
        };
    }

    /**
     * Returns the child of rt matching data, an empty list when none matches, or, for a null data,
     * rt's own child list, which callers only read. The null entries that getCrossValue adds for
     * summary levels select every child this way.
     */
    private static List<Object> getChildValue(Node rt, Object data) {
        List<Object> ret = new ArrayList<Object>();
        if (data == null) {
            ret = rt.getChilds();
        } else {
            Node nod = rt.getChild(data);
            if (nod != null) {
                ret.add(nod);
            }
        }
        return ret;
    }


    /**
     * 获得group值
     *
     * @param target   指标列
     * @param fields   维度列
     * @param gvi      权限过滤
     * @param sortType 排序方式
     */
    private Node getSumSortedGroupValue(final ColumnKey[] fields, BITargetKey target, final GroupValueIndex gvi, final int sortType, boolean hasTotal) {
        return getSumGroupValue(fields, target, gvi, sortType, hasTotal);
    }


    /**
     * synchronized so looking up, building and adding a group in GroupManager happen as one step
     * for this instance.
     */
    private synchronized Node getSumGroupValue(final ColumnKey[] fields, final BITargetKey target, final GroupValueIndex gvi, final int sortType, boolean hasTotal) {
        BITableKey key = target.createKey();
        // The cache key has the rights column built from gvi first and cloned dimension keys after
        // it, so groups under different filters are kept apart; with two fields keys_MAX has
        // length 3.
        ColumnKey[] keys_MAX = new ColumnKey[fields.length + 1];
        keys_MAX[0] = new UserRightColumnKey(gvi, target.createKey());
        for (int i = 0; i < fields.length; i++) {
            keys_MAX[i + 1] = (ColumnKey) fields[i].clone();
        }
        //先查是不是分组全集中有了
        if (GroupManager.getGroupManager().contains(key, keys_MAX)) {
            return GroupManager.getGroupManager().getGroup(key, keys_MAX).executor(sortType, target);
        }

        //如果不在就把fields缩减一段，然后从子集开始
        for (int i = keys_MAX.length - 1; i > 0; i--) {
            ColumnKey[] fs = new ColumnKey[i];
            System.arraycopy(keys_MAX, 0, fs, 0, i);

            if (GroupManager.getGroupManager().contains(key, fs)) {
                Group g = GroupManager.getGroupManager().getGroup(key, fs);
                Group g1 = new Group(i - 1, g, fields);
                GroupManager.getGroupManager().addGroup(key, keys_MAX, g1);
                return g1.executor(sortType, target);
            }
        }
        // No cached prefix matched, so the group is built from the fields and the filter alone.
        Group gr = new Group(fields, gvi);
        // When free memory is under 64, indexes and all cached groups are released before the new
        // group is added, so the new group itself is kept.
        if (CubeUtils.getAvailableMemSize() < 64) {
            CubeIndexLoader.getInstance().releaseIndexs();
            GroupManager.getGroupManager().release();
        }
        GroupManager.getGroupManager().addGroup(key, keys_MAX, gr);
        return gr.executor(sortType, target);
    }


    public Object getGroup(ColumnKey key, BITableKey from) {
        // Loads the group for the key's column along the relations that key.getRelationList gives
        // for from.
        return getTableIndex(key).loadGroup(key.getRelationList(from), key.getColumnIndex());
    }

    public Object getGroup(BITableRelation[] path, ColumnKey key) {
        return getTableIndex(key).loadGroup(path, key.getColumnIndex());
    }

    public void loadGroupIndex(ColumnKey key, BITableKey from) {
        // A column index below 0 loads nothing; the loaded group is not returned.
        if (key.getColumnIndex() > -1) {
            getTableIndex(key).loadGroup(key.getRelationList(from), key.getColumnIndex());
        }
    }


    /**
     * Follows row through the merged tree one level per entry, keeping every matching node; a null
     * entry keeps all children at that level. For example, row [a, null] keeps every child of
     * child a. Each target then aggregates the kept nodes and null results are left out. An empty
     * row or no matching node gives null.
     */
    private static Map getCrossValue(Node rootNode, Object[] row, TargetGettingKey[] targetArray) {
        if (row.length == 0) {
            return null;
        }
        List<Object> currentNodes = getChildValue(rootNode, row[0]);
        for (int i = 1, len = row.length; i < len; i++) {
            Object data = row[i];
            List<Object> tempNodes = new ArrayList<Object>();
            for (Object obj : currentNodes) {
                tempNodes.addAll(getChildValue((Node) obj, data));
            }
            currentNodes = tempNodes;
        }
        if (currentNodes.size() == 0) {
            return null;
        }
        Map<TargetGettingKey, Double> crossValueMap = new HashMap<TargetGettingKey, Double>();
        for (TargetGettingKey tk : targetArray) {
            Double value = tk.getTargetKey().calculateChildNodes(tk, (List) currentNodes);
            if (value != null) {
                crossValueMap.put(tk, value);
            }
        }
        return crossValueMap;
    }

    public CrossRoot loadCrossGroup(BISumaryTarget[] targets, BIDimension[] rowDims, BIDimension[] headerDims, BIDimension[] summaryDims,
                                    BISumaryTarget[] allTargets, int sortType, BITargetBind bind, String sessionID, TargetGettingKey[] allKeys) {

        // The corner label is built from the dimension and target names before any tree is loaded.
        CrossRoot crossRoot = new CrossRoot(getCrossRootValue(rowDims, headerDims, allTargets));
        boolean isForCross = false;
        // The column tree comes from headerDims and the row tree from rowDims, both built by
        // loadGroup with isForCross false; the cross matrix is filled from these trees afterwards.
        Node columnNode = loadGroup(targets, headerDims, summaryDims, allTargets, sortType, isForCross, bind, sessionID);
        Node rowNode = loadGroup(targets, rowDims, summaryDims, allTargets, sortType, isForCross, bind, sessionID);
        crossRoot.setColumnNode(columnNode);
        crossRoot.setRowNode(rowNode);
        crossRoot.setCrossMap(createCrossValue(targets, columnNode, rowNode, rowDims, headerDims, summaryDims, allTargets, bind, sessionID, allKeys));
        return crossRoot;
    }

    public Node loadGroup(BISumaryTarget[] targets, BIDimension[] dimensions, BIDimension[] summaryDims, BISumaryTarget[] allTargets, int sortType, boolean isForCrossGroup, BITargetBind bind, String sessionID) {
        // Only design sessions pass; any other session info, including none, raises
        // NoneAccessablePrivilegeException.
        SessionIDInfor baseInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(baseInfor instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) baseInfor;
        // The requested targets plus those that their calculations or the dimensions use, each
        // name once.
        BISumaryTarget[] filterInxesTargets = createUsedSumaryTargets(dimensions, targets, allTargets);
        int targetLen = filterInxesTargets.length;
        int demLen = dimensions.length;
        List<Node> nodes = new ArrayList<Node>();
        List<TargetGettingKey> allKeys = new ArrayList<TargetGettingKey>();
        LinkedList<TargetGettingKey> calculatorKeys = new LinkedList<TargetGettingKey>();
        for (int i = 0; i < targetLen; i++) {
            // One column key per dimension; null dimensions leave a null slot.
            ColumnKey[] target_Array = new ColumnKey[demLen];
            BISumaryTarget dt = filterInxesTargets[i];
            if (dt == null) {
                continue;
            }
            BITargetKey sumaryKey = dt.createSumaryKey();
            // Calculated targets are kept aside so their values can be computed on the merged tree
            // after all trees exist.
            if (sumaryKey instanceof BICalculatorTargetKey) {
                calculatorKeys.add(new TargetGettingKey(sumaryKey, dt.getName()));
            }
            BITargetKey[] calculatorTarget = sumaryKey.createCalcualteTargets();
            // A target that yields no underlying keys adds no tree.
            if (calculatorTarget == null) {
                continue;
            }
            for (BITargetKey key : calculatorTarget) {
                // Every summary target is cast to BIDimensionTarget here, and any failed privilege
                // check aborts the whole load.
                BIDimensionTarget target = (BIDimensionTarget) dt;
                if (!target.selfAccessablePrivilege(sessionIDInfor)) {
                    throw new NoneAccessablePrivilegeException();
                }

                for (int j = 0; j < demLen; j++) {
                    BIDimension dim = dimensions[j];
                    if (dim == null) {
                        continue;
                    } else {
                        if (target.hasAccessablePrivilege(dim, sessionIDInfor)) {
                            target_Array[j] = target.createColumnKey(dim);
                        } else {
                            throw new NoneAccessablePrivilegeException();
                        }
                    }
                }
                // The session filter over these columns is combined by AND with the bound widget's
                // filter when bind is present.
                GroupValueIndex gvi = sessionIDInfor.createFilterGvi(target_Array, key.createKey());
                if (bind != null) {
                    gvi = gvi.AND(bind.createFilterIndex(key.createKey(), sessionID));
                }
                boolean hasTotal = true;
                allKeys.add(new TargetGettingKey(key, dt.getName()));
                // One tree per underlying key, built with totals; nodes and allKeys grow together
                // so the merge pairs each tree with its key.
                nodes.add(getInstance().getSumSortedGroupValue(target_Array, key, gvi, sortType, hasTotal));
            }
        }
        Node res = CubeUtils.mergeNodes(nodes.toArray(new Node[nodes.size()]), allKeys.toArray(new TargetGettingKey[allKeys.size()]));
        int oldSize = calculatorKeys.size();
        // Computes calculated targets in passes; each pass computes those whose fields are ready
        // on res and removes them. A pass that removes none computes all the rest anyway, which
        // ends the loop. For example, with [A, B] where A uses B, pass 1 skips A and computes B,
        // and pass 2 computes A.
        while (calculatorKeys.size() != 0 && res != null) {
            Iterator<TargetGettingKey> it = calculatorKeys.iterator();
            while (it.hasNext()) {
                TargetGettingKey key = it.next();
                if (((BICalculatorTargetKey) key.getTargetKey()).isAllFieldsReady(res)) {
                    ((BICalculatorTargetKey) key.getTargetKey()).calCalculateTarget(res);
                    it.remove();
                }
            }
            int newSize = calculatorKeys.size();
            if (oldSize == newSize) {
                Iterator<TargetGettingKey> ite = calculatorKeys.iterator();
                while (ite.hasNext()) {
                    BICalculatorTargetKey key = (BICalculatorTargetKey) ite.next().getTargetKey();
                    key.calCalculateTarget(res);
                    ite.remove();
                }
            }
            oldSize = newSize;
        }
        if(res == null){
            // When the merge gives null, an empty Node is returned so callers never receive null.
            res = new Node(null, null);
        }
        return res;
    }


    /**
     * Order: requested targets as given, each followed depth first by the targets its calculation
     * uses, then the not yet present targets named by the dimensions. Names are compared to drop
     * repeats; names not found in allTargets are skipped.
     */
    private BISumaryTarget[] createUsedSumaryTargets(BIDimension[] dimensions, BISumaryTarget[] targets, BISumaryTarget[] allTargets) {
        List<BISumaryTarget> list = new ArrayList<BISumaryTarget>(targets.length + 1);
        Set<String> targetNames = new HashSet<String>();
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null && !targetNames.contains(targets[i].getName())) {
                targetNames.add(targets[i].getName());
                list.add(targets[i]);
                if (targets[i] instanceof BICalculateTarget) {
                    createCalculateUseTarget(allTargets, (BICalculateTarget) targets[i], targetNames, list);
                }
            }
        }
        for (BIDimension dimension : dimensions) {
            List<String> usedTarget = dimension.getUsedTargets();
            for (int i = 0, len = usedTarget.size(); i < len; i++) {
                String targetName = usedTarget.get(i);
                if (!targetNames.contains(targetName)) {
                    BISumaryTarget target = CubeUtils.getTargetByName(targetName, allTargets);
                    if (target != null) {
                        targetNames.add(target.getName());
                        list.add(target);
                        if (target instanceof BICalculateTarget) {
                            createCalculateUseTarget(allTargets, (BICalculateTarget) target, targetNames, list);
                        }
                    }
                }
            }
        }
        return list.toArray(new BISumaryTarget[list.size()]);
    }

    /**
     * Recursive; a target whose name is already in the shared set is neither added nor descended
     * into, which also stops cycles among calculated targets.
     */
    public void createCalculateUseTarget(BISumaryTarget[] allTargets, BICalculateTarget target, Set<String> targetNames, List<BISumaryTarget> list) {
        List<BISumaryTarget> usedTargetList = target.createCalculateUseTarget(allTargets);
        for (int i = 0, len = usedTargetList.size(); i < len; i++) {
            BISumaryTarget st = usedTargetList.get(i);
            if (st != null && !targetNames.contains(st.getName())) {
                targetNames.add(st.getName());
                list.add(st);
                if (st instanceof BICalculateTarget) {
                    createCalculateUseTarget(allTargets, (BICalculateTarget) st, targetNames, list);
                }
            }
        }
    }

    public GroupValueIndex createFilterIndexCK(BIDesignSessionIDInfo sessionIDInfor, BIDimension[] dimensions, BIDimensionTarget target, BITargetKey key, BITargetBind bind, String sessionID) {
        // Starts from the session filter over the target's dimension columns, then adds the target
        // filter and the bound filter by AND; while the result is still null, the next filter
        // replaces it instead. The result is null if all three are null.
        GroupValueIndex gvi = sessionIDInfor.createFilterGvi(createColumnKeys(dimensions, target), key.createKey());
        TargetFilter filter = target.getTargetFilter();
        if (filter != null) {
            GroupValueIndex fgvi = filter.createFilterIndex(key.createKey());
            if (gvi == null) {
                gvi = fgvi;
            } else {
                gvi = gvi.AND(fgvi);
            }
        }
        if (bind != null) {
            GroupValueIndex bgvi = bind.createFilterIndex(key.createKey(), sessionID);
            if (gvi == null) {
                gvi = bgvi;
            } else {
                gvi = gvi.AND(bgvi);
            }
        }
        return gvi;
    }

    public GroupValueIndex createFilterIndexCKForDimension(BIDesignSessionIDInfo sessionIDInfor, BIDimension[] dimensions, BITableKey key, BITargetBind bind, String sessionID) {
        // Same as createFilterIndexCK but with column keys made without a target and only the
        // bound dimension filter added.
        GroupValueIndex gvi = sessionIDInfor.createFilterGvi(createColumnKeys(dimensions), key.createKey());
        if (bind != null) {
            GroupValueIndex bgvi = bind.createFilterIndexForDimension(key, sessionID);
            if (gvi == null) {
                gvi = bgvi;
            } else {
                gvi = gvi.AND(bgvi);
            }
        }
        return gvi;
    }

    private ColumnKey[] createColumnKeys(BIDimension[] dimensions, BIDimensionTarget target) {
        // Gives null for no dimensions or no target; the filter methods pass this null on to
        // createFilterGvi.
        if (dimensions == null || dimensions.length == 0 || target == null) {
            return null;
        }
        ColumnKey[] columnKeys = new ColumnKey[dimensions.length];
        for (int j = 0, lenn = dimensions.length; j < lenn; j++) {
            columnKeys[j] = target.createColumnKey(dimensions[j]);
        }
        return columnKeys;
    }

    private ColumnKey[] createColumnKeys(BIDimension[] dimensions) {
        if (dimensions == null || dimensions.length == 0) {
            return null;
        }
        ColumnKey[] columnKeys = new ColumnKey[dimensions.length];
        for (int j = 0, lenn = dimensions.length; j < lenn; j++) {
            // Each key is made by the dimension itself with a null target.
            columnKeys[j] = dimensions[j].createColumnKey(null);
        }
        return columnKeys;
    }

    private CrossValue[][] createCrossValue(BISumaryTarget[] targets, Node columnNode, Node rowNode, BIDimension[] rowDims,
                                            BIDimension[] headerDims, BIDimension[] summaryDims, BISumaryTarget[] allTargets,
                                            BITargetBind bind, String sessionID, TargetGettingKey[] targetArray) {
        // Row dimensions first, then header dimensions, in the same row-then-column order as the
        // paths that getCrossValue builds.
        BIDimension[] dimArray = new BIDimension[rowDims.length + headerDims.length];
        for (int i = 0, len = rowDims.length; i < len; i++) {
            dimArray[i] = rowDims[i];
        }
        for (int i = 0, len = headerDims.length; i < len; i++) {
            dimArray[rowDims.length + i] = headerDims[i];
        }
        // The combined tree is only searched by path in getCrossValue to read the value of each
        // cell.
        Node targetValueNode = loadGroup(targets, dimArray, summaryDims, allTargets, -1, true, bind, sessionID);
        // Each side counts its leaves plus summary entries, as given by getTotalLengthWithSumary.
        CrossValue[][] crossValues = new CrossValue[rowNode.getTotalLengthWithSumary()][columnNode.getTotalLengthWithSumary()];
        // Both walks start at the first leaf of each tree and go on through getSibling.
        while (rowNode.getFirstChild() != null) {
            rowNode = rowNode.getFirstChild();
        }
        while (columnNode.getFirstChild() != null) {
            columnNode = columnNode.getFirstChild();
        }
        int count = 0;
        int count2 = 0;
        Node firstRowNode = rowNode;
        Node firstColumnNode = columnNode;
        // For each column leaf a column is filled: each row leaf, then a summary row for each
        // ancestor of which it is the last child. For rows with two groups of two leaves the order
        // is leaf1, leaf2, group1, leaf3, leaf4, group2, total, which is 7 rows.
        while (firstColumnNode != null) {
            while (rowNode != null) {
                int rowDepth = 0;
                int columnDepth = 0;
                Node tempRowNode = rowNode;
                CrossValue cv = getCrossValue(rowDims, headerDims, tempRowNode, rowDepth, firstColumnNode, columnDepth, targetValueNode, targetArray);
                crossValues[count][count2] = cv;
                count++;
                while (tempRowNode.getParent() != null && tempRowNode.getParent().getLastChild() == tempRowNode) {
                    tempRowNode = tempRowNode.getParent();
                    rowDepth++;
                    // A parent with one child would repeat that child's values, so no summary row
                    // is written, but rowDepth still rises.
                    if (tempRowNode.getChildLength() == 1) {
                        continue;
                    }
                    cv = getCrossValue(rowDims, headerDims, tempRowNode, rowDepth, firstColumnNode, columnDepth, targetValueNode, targetArray);
                    crossValues[count][count2] = cv;
                    count++;
                }
                rowNode = rowNode.getSibling();
            }
            count2++;
            int columnDepth = 0;
            Node tempColumnNode = firstColumnNode;
            // After a column leaf that is the last child of its parent, a summary column is filled
            // for each such ancestor by walking the rows again from the first row leaf.
            while (tempColumnNode.getParent() != null && tempColumnNode.getParent().getLastChild() == tempColumnNode) {
                tempColumnNode = tempColumnNode.getParent();
                Node summaryRowNode = firstRowNode;
                // Rows start from the top for each summary column, so count resets here.
                count = 0;
                columnDepth++;
                if (tempColumnNode.getChildLength() == 1) {
                    continue;
                }
                while (summaryRowNode != null) {
                    int rowDepth = 0;
                    Node tempNode = summaryRowNode;
                    CrossValue cv = getCrossValue(rowDims, headerDims, tempNode, rowDepth, tempColumnNode, columnDepth, targetValueNode, targetArray);
                    crossValues[count][count2] = cv;
                    count++;
                    while (tempNode.getParent() != null && tempNode.getParent().getLastChild() == tempNode) {
                        tempNode = tempNode.getParent();
                        rowDepth++;
                        if (tempNode.getChildLength() == 1) {
                            continue;
                        }
                        cv = getCrossValue(rowDims, headerDims, tempNode, rowDepth, tempColumnNode, columnDepth, targetValueNode, targetArray);
                        crossValues[count][count2] = cv;
                        count++;
                    }
                    summaryRowNode = summaryRowNode.getSibling();
                }
                count2++;
            }
            firstColumnNode = firstColumnNode.getSibling();
            // The row walk and count restart for the next column leaf.
            rowNode = firstRowNode;
            count = 0;
        }
        return crossValues;
    }

    /**
     * Builds the lookup path as the row ancestors' data from the root down, rowDepth nulls, the
     * column data from the root down, then columnDepth nulls, so its length equals the row plus
     * header dimensions. For a group g1 at rowDepth 1 and a column leaf c under x, the path is
     * [g1, null, x, c].
     */
    private static CrossValue getCrossValue(BIDimension[] rowDims, BIDimension[] headerDims, Node rowNode, int rowDepth, Node columnNode, int columnDepth, Node targetValueNode, TargetGettingKey[] allKeys) {

        List<Object> targetList = new ArrayList<Object>();

        Node cloneColumnNode = columnNode;
        for (int i = 0; i < columnDepth; i++) {
            targetList.add(0, null);
        }
        while (cloneColumnNode.getParent() != null) {
            targetList.add(0, cloneColumnNode.getData());
            cloneColumnNode = cloneColumnNode.getParent();
        }

        Node cloneRowNode = rowNode;
        for (int i = 0; i < rowDepth; i++) {
            targetList.add(0, null);
        }
        while (cloneRowNode.getParent() != null) {
            targetList.add(0, cloneRowNode.getData());
            cloneRowNode = cloneRowNode.getParent();
        }

        Object[] row = targetList.toArray(new Object[targetList.size()]);
        JSONArray jsonArray = new JSONArray();

        // The node's distance from the root decides which dimensions describe it, so summary nodes
        // only carry filters for their own and higher levels.
        Node node3 = rowNode;
        int index = 0;
        while (node3.getParent() != null) {
            node3 = node3.getParent();
            index++;
        }

        index--;
        node3 = rowNode;
        // Walks up from the node, pairing each level with rowDims at the same index, so the filter
        // entries go from the deepest level up to the top.
        while (index != -1) {
            if (node3 == null) {
                break;
            }
            try {
                jsonArray.put(new JSONObject().put(rowDims[index].getName(), rowDims[index].toFilterObject(node3.getData())));
            } catch (JSONException ignore) {
            }
            node3 = node3.getParent();
            index--;
        }

        node3 = columnNode;
        index = 0;
        while (node3.getParent() != null) {
            node3 = node3.getParent();
            index++;
        }
        index--;
        node3 = columnNode;
        while (index != -1) {
            try {
                jsonArray.put(new JSONObject().put(headerDims[index].getName(), headerDims[index].toFilterObject(node3.getData())));
            } catch (JSONException ignore) {
            }
            node3 = node3.getParent();
            index--;
        }
        // The cell holds the target values for the path and the JSON text of its filter entries.
        return new CrossValue(getCrossValue(targetValueNode, row, allKeys), jsonArray.toString());
    }


    /*
        构造crossRoot的显示
     */
    private Object getCrossRootValue(BIDimension[] rowDims, BIDimension[] headerDims, BISumaryTarget[] targets) {
        // With several targets the label joins header names, target names in reverse and row names
        // with '|', dropping the last separator; headers [H], targets [T1, T2] and rows [R] give
        // "H|T2|T1|R". With one target it is that target's name, so at least one target is
        // required.
        if (targets.length > 1) {
            StringBuffer longName = new StringBuffer();
            char split = '|';
            for (BIDimension dim : headerDims) {
                longName.append(dim.getName());
                longName.append(split);
            }
            for (int i = targets.length - 1; i > -1; i--) {
                longName.append(targets[i].getName());
                longName.append(split);
            }
            for (BIDimension dim : rowDims) {
                longName.append(dim.getName());
                longName.append(split);
            }
            return new BiasTextPainter(longName.substring(0, longName.length() - 1));
        } else {
            StringBuffer longName = new StringBuffer();
            longName.append(targets[0].getName());
            return longName.toString();
        }
    }


    @Override
    public void releaseAll() {
        releaseIndexs();
        notifyCheckList();
    }
}
