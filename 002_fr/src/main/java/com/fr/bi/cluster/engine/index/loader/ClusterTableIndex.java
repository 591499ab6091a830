/*
 * Serves a table index whose data lives on a slave node. Each row, index, group and aggregate
 * query is forwarded to BIClusterUtils with the slave path and this table's key. The constructor
 * stores the slave path and the generating flag before calling loadValus, so anything that call
 * triggers can already see them. Failures are handled differently by different methods: most
 * queries return null or NaN, loadCount rethrows, loadGroupCount swallows the error,
 * loadVersion_table logs only the message, and loadMain lets exceptions propagate.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.collection.ClusterNumberReadGroupMap;
import com.fr.bi.cluster.engine.index.collection.ClusterStringReadGroupMap;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.filter.FormulaFilter;

import java.util.Map;

/**
 * 代理从机获得cube的各种操作，
 */
public class ClusterTableIndex extends BIAbstractTableIndex {
    /**
     * Slave location passed to every remote call.
     */
    private String slavePath;
    /**
     * Forwarded to the row, index, group, count, version and column calls, but not to the
     * aggregate value, null-index, grouped-map or formula-filter calls.
     */
    private boolean isGenerating;

    private static final long serialVersionUID = -1434181766582980952L;

    public ClusterTableIndex(String slavePath, String path, String tableName, String uuid, String version) {
        // Defaults to a non-generating index.
        this(false, slavePath, path, tableName, uuid, version);
    }

    public ClusterTableIndex(boolean isGenerating, String slavePath, String path, String tableName, String uuid, String version) {
        super(path, tableName, uuid, version);
        this.isGenerating = isGenerating;
        this.slavePath = slavePath;
        // Called last, after the fields it may depend on are set.
        loadValus();
    }

    @Override
    public Object[] getRow(int rowNumber, int[] indexs) {
        try {
            // Returns null on any remote failure, so callers must allow a null row.
            return BIClusterUtils.getRowsFromSlave(isGenerating, slavePath, getTableKey(), rowNumber, indexs);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object getRow(int rowNumber, int index) {
        try {
            // Reuses the array call with a one-element index array and takes element 0; any
            // exception, including from indexing the result, yields null.
            return BIClusterUtils.getRowsFromSlave(isGenerating, slavePath, getTableKey(), rowNumber, new int[]{index})[0];
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public boolean contains(String field_name) {

        // Any non-negative column index counts as present.
        return getColumnIndex(field_name) > -1;
    }


    @Override
    public GroupValueIndex[] getIndices(BITableRelation[] relations, int field_index, Object[] values) {
        try {
            return BIClusterUtils.getIndicesfromSlave(isGenerating, slavePath, getTableKey(), relations, field_index, values);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public GroupValueIndex[] getIndices(int field_index, Object[] values) {
        // An empty relation array means the values are looked up on this table alone.
        return getIndices(new BITableRelation[0], field_index, values);
    }

    @Override
    public double getMAXValue(GroupValueIndex gvi, int targetIndex) {
        try {
            // Selector bytes across these four methods are 0 for sum, 1 for max, 2 for min and 3
            // for distinct count; NaN is returned on failure.
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), gvi, targetIndex, (byte) 1);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    @Override
    public double getMINValue(GroupValueIndex gvi, int targetIndex) {
        try {
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), gvi, targetIndex, (byte) 2);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    @Override
    public double getSUMValue(GroupValueIndex gvi, int targetIndex) {
        try {
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), gvi, targetIndex, (byte) 0);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    @Override
    public double getDistinctCountValue(GroupValueIndex gvi, int targetIndex) {
        try {
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), gvi, targetIndex, (byte) 3);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    @Override
    public Object loadGroup(BITableRelation[] relations, int index) {
        // column type 1: string
        if(getColumn()[index].getType() == 1){
            return new ClusterStringReadGroupMap(isGenerating, getTableKey(), relations, index);
        }
        // column type 0: number
        if(getColumn()[index].getType() == 0){
            return new ClusterNumberReadGroupMap(isGenerating, getTableKey(), relations, index);
        }
        try {
            return BIClusterUtils.loadGroupFromSlave(isGenerating, slavePath, getTableKey(), relations, index);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public GroupValueIndex createGroupedIndex(BITableRelation[] relations, int index, NumberGroup.GroupInfo group) {
        try {
            // Wraps the single group into a one-element array with sort type 0 and picks its entry
            // by name; if the map comes back null, the NullPointerException from get is caught and
            // null is returned.
            return  createGroupedMap(relations, index, new NumberGroup.GroupInfo[]{group}, 0).get(group.getName());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public GroupValueIndex getNumberNullIndex(BITableRelation[] relations, int index) {
        try {
            return BIClusterUtils.createNumerNullIndex(slavePath, getTableKey(), relations, index);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int index, NumberGroup.GroupInfo[] groups, int sortType) {
        try {
            return BIClusterUtils.createGroupedMap(slavePath, getTableKey(), relations, index, groups, sortType);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void release() {

    }

    @Override
    protected void loadGroupCount() {
        try {
            // On failure the group count is simply left unset.
            setGroupCount(BIClusterUtils.getGroupCountFromSlave(isGenerating, slavePath, getTableKey()));
        } catch(Exception e){

        }
    }

    @Override
    protected void loadCount() {
        Long count = 0l;
        try {
            count = BIClusterUtils.getRowCountFromSlave(isGenerating, slavePath, getTableKey());
        } catch(Exception e){
            // A row count is required, so failure is rethrown rather than defaulting to 0.
            throw new RuntimeException(e);
        }
        setRowCount(count);
    }

    @Override
    protected void loadVersion_table() {
        try {
            setTableVersion  (BIClusterUtils.getTableVersionFromSalve(isGenerating, slavePath, getTableKey()));
        } catch(Exception e) {
            // Only the message is logged and the table version stays unset.
            FRContext.getLogger().info(e.getMessage());
        }
    }

    @Override
    protected void loadMain() {
        // No try block here, so a failure while loading the columns or the no-index flag
        // propagates out of the constructor chain.
        setColumn(BIClusterUtils.getTableDataColumns(isGenerating, slavePath, getTableKey()));
        setHasNoIndex(BIClusterUtils.getHasNoIndex(isGenerating, slavePath, getTableKey()));
    }

    @Override
    public GroupValueIndex getFormulaFilterIndex(FormulaFilter filter){
        try {
            return BIClusterUtils.getFormulaFilterIndex(slavePath, getTableKey(), filter);
        } catch (Exception e) {
            return null;
        }
    }
}
