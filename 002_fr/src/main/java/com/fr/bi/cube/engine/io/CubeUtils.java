/*
 * Static helpers for the cube engine. They build per-value row indices for a column, translate row
 * sets across table relations, search relation paths between tables, lay out index file paths, and
 * handle dates, files and heap figures. Index building reads one value per row and maps it to a
 * group position through a sorted value list. It then hands one GroupValueIndex per group to a
 * writer, using packed 64-bit bitmaps for few groups and row lists for many. Relation walking uses
 * BIConnectionManager's relation iterators and ORs together the per-row lookup results. Two shared
 * thread pools run submitted tasks, and the file helpers map files into memory and release those
 * mappings explicitly.
 */
package com.fr.bi.cube.engine.io;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.index.loader.GroupReader;
import com.fr.bi.cube.engine.index.loader.GroupWriter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.report.data.BINameTargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.FilterValue;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sun.misc.Unsafe;

public class CubeUtils {
	
    /**
     * Fixed pool sized by BIConstant.THREADPOOLSIZE and shared by every caller of
     * invokeCubeThreads, so at most that many cube tasks run at once and the rest wait in its
     * queue.
     */
    private final static ExecutorService cube_ex = Executors.newFixedThreadPool(BIConstant.THREADPOOLSIZE);
    /**
     * Cached pool used by invokeCalculatorThreads: it creates threads as needed, so the number
     * running at once is bounded only by how many tasks are submitted together.
     */
    private final static ExecutorService calculator_ex = Executors.newCachedThreadPool();
    /**
     * Set-bit count of a row index above which the connection lookups below switch from batched
     * traversal to ORing one row at a time into a preallocated packed bitmap.
     */
    private final static int ROW_LINE = 1024;

    /**
     * Null-tolerant case-insensitive compare: two nulls are equal, a null and a non-null are not,
     * and otherwise String.equalsIgnoreCase decides.
     */
    public static boolean stringEqualsIgnoreCase(String str1, String str2) {
        if (str1 == null || str2 == null) {
            return str1 == null && str2 == null;
        }
        return str1.equalsIgnoreCase(str2);
    }
    
    /**
     * invokeAll blocks until every Callable in c has finished and returns their Futures in the
     * collection's iteration order; an interrupt while waiting surfaces as InterruptedException.
     */
    public static List invokeCalculatorThreads (Collection c) throws InterruptedException {
    	return calculator_ex.invokeAll(c);
    }
    
    /**
     * Same blocking contract as invokeCalculatorThreads, but the tasks share the fixed-size cube
     * pool.
     */
    public static List invokeCubeThreads(Collection c) throws  InterruptedException {
    	return cube_ex.invokeAll(c);
    }

    /**
     * 针对内存映射的文件回收策略
     */
    public static void doClean(final MappedByteBuffer bb) {
        // Runs inside doPrivileged so that, under a security manager, the reflective setAccessible
        // call uses this class's own permissions.
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                try {
                    // Unsafe.invokeCleaner releases the mapping at once instead of waiting for
                    // garbage collection, so the file can then be renamed or deleted. The buffer
                    // must not be read or written afterwards. A reflective or cleaner failure is
                    // logged and not rethrown, and the mapping then stays until the buffer is
                    // collected.
                    Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
                    theUnsafe.setAccessible(true);
                    // byte buffer sliced by mapped byte buffer (duplicate) does not share the cleaner
                    ((Unsafe) theUnsafe.get(null)).invokeCleaner(bb);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                return null;
            }
        });
    }

    /**
     * Writes pending changes back with force() before unmapping, because once doClean runs they
     * can no longer be flushed. Null is ignored, so finally blocks can pass buffers that were
     * never mapped.
     */
    public static void un_map(MappedByteBuffer bb) {
        if (bb != null) {
            bb.force();
            doClean(bb);
        }
    }

    /**
     * Matching is by hash code only: key's hash is compared with a BITableKey rebuilt from the
     * connection name and each table's schema, name and DB link. A null pack array and null pack
     * entries are skipped. If no pack table matches, the login-user table counts as contained when
     * its table data source is set.
     */
    private static boolean containsTable(BITableKey key, BIBusiPack[] busiPacks) {
        if (busiPacks == null) {
            return false;
        }
        for (BIBusiPack busiPack : busiPacks) {
            if (busiPack == null) {
                continue;
            }
            // Each entry maps a connection (database) name to its tables, so the database part of
            // the rebuilt key comes from the entry key rather than from the table.
            Iterator<Map.Entry<String, BIBusiTable[]>> iter = busiPack.getConnectionIterator();
            while (iter.hasNext()) {
                Map.Entry<String, BIBusiTable[]> entry = iter.next();
                String dbName = entry.getKey();
                BIBusiTable[] tables = entry.getValue();
                for (int i = 0, len = tables.length; i < len; i++) {
                    String tableName = tables[i].getName();
                    String schema = tables[i].getSchema();
                    String DBLink = tables[i].getDBLink();
                    if (key.hashCode() == (new BITableKey(dbName, schema, tableName, DBLink)).hashCode()) {
                        return true;
                    }
                }
            }
        }
        BILoginUserInfo loginUserInfo = BIConnectionManager.getInstance().getLoginUserInfo();
        if (loginUserInfo != null && loginUserInfo.getTableDataSource() != null && key.hashCode() == loginUserInfo.getTableKey().hashCode()) {
            return true;
        }
        return false;
    }

    /**
     * Checks against the packs used for analysis; containsTable(BITableKey) below checks against
     * the packs currently being generated.
     */
    public static boolean containsTableByOneTableGenerate(BITableKey key) {
        return containsTable(key, BIBusiPackManager.getInstance().getAllAnalysisUseBIPack());
    }

    public static boolean containsTable(BITableKey key) {
        return containsTable(key, BIBusiPackManager.getInstance().getAllGeneratingBIPack());
    }

    /**
     * Returns a list of ColumnKey lists, one for each path that follows foreign connections from
     * baseConnection's table to a table with no further foreign connection. Each list holds, in
     * path order, the keys of currentColumnKeys whose table lies on that path.
     */
    public static List getStartTableList(ColumnKey[] currentColumnKeys, BITableDefine baseConnection) {
        ArrayList columnKeyList = new ArrayList();
        return getStartTableList(columnKeyList, currentColumnKeys, baseConnection);
    }

    /**
     * Recursive step: columnKeyList holds the keys gathered on the path so far and is cloned
     * before each branch, so sibling branches never see each other's additions.
     */
    private static List getStartTableList(ArrayList columnKeyList, ColumnKey[] currentColumnKeys, BITableDefine baseConnection) {
        Iterator<BITableRelation> iter = BIConnectionManager.getInstance().getForeignConnectionIterator(baseConnection.getDbName(), baseConnection.getSchema(), baseConnection.getTableName(), baseConnection.getDBLink());
        List columnKeys = new ArrayList();
        boolean emptyKeyList = true;
        for (int i = 0, len = currentColumnKeys.length; i < len; i++) {
            BITableKey key = baseConnection.createKey();
            // A column belongs to this table when its table key's hash equals the table key's
            // hash.
            if (currentColumnKeys[i].createKey().hashCode() == key.hashCode()) {
                columnKeyList.add(currentColumnKeys[i]);
            }
        }
        while (iter.hasNext()) {
            emptyKeyList = false;
            BITableRelation relation = iter.next();
            BITableRelation.BITableField primaryField = relation.getPrimaryKey();
            ArrayList clone = (ArrayList) columnKeyList.clone();
            columnKeys.addAll(getStartTableList(clone, currentColumnKeys, primaryField));
        }
        // Only a table without outgoing foreign connections ends a path, so only then is the
        // gathered list added as one result; otherwise all results come from the recursive calls.
        // Example: A links to B and C, both ends, giving [A keys, B keys] and [A keys, C keys].
        if (emptyKeyList) {
            columnKeys.add(columnKeyList);
        }
        return columnKeys;
    }

    /**
     * Number of file parts when each part holds 2^maskBits rows, i.e. the ceiling of rowNumber /
     * 2^maskBits, with one part for an empty table. Example: maskBits 10 gives 1 part for 1024
     * rows, and 2 parts for 1025 rows since (1025 - 1) >> 10 = 1.
     */
    public static int createFilePartsValue(long rowNumber, int maskBits){
    	return (int)(rowNumber == 0 ? 1 : (((rowNumber - 1) >> maskBits) + 1L));
    }

    /**
     * Reads the value list stored through GroupReader. An unreadable file and a missing list both
     * give a new empty list, so callers never receive null.
     */
    public static List<String> readFileByLines(File primFile) {
        GroupReader gr = GroupReader.readFromFile(primFile);
        if (gr != null) {
            List vList = gr.getValueList();
            return vList == null ? new ArrayList<String>() : vList;
        }
        return new ArrayList<String>();
    }

    /**
     * Order-preserving union: all of cks first, then each key of value2 not already present by
     * equals. The same non-null array passed twice returns a clone, and two null or empty inputs
     * give an empty array. contains makes the general case quadratic in the number of keys.
     */
    public static ColumnKey[] union(ColumnKey[] cks,
                                    ColumnKey[] value2) {
        if (cks == value2 && cks != null) {
            return cks.clone();
        }
        if (cks == null || cks.length == 0) {
            return value2 == null ? new ColumnKey[0] : value2.clone();
        }
        if (value2 == null || value2.length == 0) {
            return cks.clone();
        }
        List columnKeys = new ArrayList();
        for (ColumnKey ck : cks) {
            columnKeys.add(ck);
        }
        for (ColumnKey ck : value2) {
            if (!columnKeys.contains(ck)) {
                columnKeys.add(ck);
            }
        }
        return (ColumnKey[]) columnKeys.toArray(new ColumnKey[columnKeys.size()]);
    }

    /**
     * 合并可排序IntList
     *
     * @return 新生成的IntList
     */
    public static IntList union(IntList sil1, IntList sil2) {
        // Shortcut cases mirror the ColumnKey union, except that a null or empty sil1 together
        // with a null sil2 gives null instead of an empty list.
        try {
            if (sil1 == sil2 && sil1 != null) {
                return (IntList) sil1.clone();
            }
            if (sil1 == null || sil1.size() == 0) {
                return sil2 == null ? null : (IntList) sil2.clone();
            }
            if (sil2 == null || sil2.size() == 0) {
                return (IntList) sil1.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // General case: take a clone of sil1 and append each value of sil2 that the clone does not
        // hold yet, so a value repeated in sil2 is added at most once.
        IntList si1 = null;
        try {
            si1 = (IntList) sil1.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        int size = sil2.size();
        for (int i = 0; i < size; i++) {
            int num = sil2.get(i);
            if (!si1.contain(num)) {
                si1.add(num);
            }
        }
        return si1;
    }


    /**
     * Same order-preserving union for names. When targetsName is null or empty, the
     * natureDimension array itself is returned rather than a copy. natureDimension must not be
     * null.
     */
    public static String[] union(String[] natureDimension,
                                 String[] targetsName) {
        if (ArrayUtils.isEmpty(targetsName)) {
            return natureDimension;
        }
        List columnKeys = new ArrayList(natureDimension.length);
        for (String ck : natureDimension) {
            columnKeys.add(ck);
        }
        for (int i = 0, len = targetsName.length; i < len; i++) {
            if (!columnKeys.contains(targetsName[i])) {
                columnKeys.add(targetsName[i]);
            }
        }
        return (String[]) columnKeys.toArray(new String[0]);
    }


    /**
     * Batch size for the large-group builders: how many non-empty rows are buffered before their
     * group positions are looked up together.
     */
    private static int bestCount2FetchTogether() {
        return 10000;//一次去取多少行的原始数据
    }


    /**
     * 根据简单索引创建需要的离散组的组值索引 (大组)
     * <p>
     * 需要是创建大组的情形
     *
     * @param groupMap 保证映射的相应关系
     * @param rowsCountOfTable 该列的值共对应有多少行数据 这里用来创建值索引
     * @param isID             是否以ID为值索引
     */
    private static void createLargeGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList si,
                                                                     Map groupMap, StringReadMappedList valueReader, long rowsCountOfTable, boolean isID) {
        // Builds the row-list form: for each group it collects, in ascending order, the rows whose
        // value maps through groupMap to that group. Rows are buffered with their mapped values,
        // and each batch of up to 10000 rows is resolved with one si.indexOf call, plus a final
        // call after the last row. The sorted list is therefore searched in bulk rather than once
        // per row.
        int valueCount = si.size();
        IntList[] arrs = new IntList[valueCount];//暂存的
        int pos = 0;
        int[] tenthousandPositions = new int[bestCount2FetchTogether()];//一次去取多少行的原始数据
        List tenthousandValues = new ArrayList(tenthousandPositions.length);//tenthousandPositions 和 tenthousandValues 是一一对应的
        for (int i = 0; i < rowsCountOfTable; i++) {
            String value = (String) valueReader.get(i);
            // groupMap turns a raw cell value into its group name. Rows whose value is null or
            // missing from the map belong to no group and appear in no index.
            if (value != null && (value = (String) groupMap.get(value)) != null) {//组值对应分组统计
                tenthousandPositions[pos] = i;
                tenthousandValues.add(value);
                pos++;
            }

            // Flush when the buffer is full or after the last row. Positions and values stay
            // index-aligned, so sis[j] is the group of row tenthousandPositions[j]. Example: 25000
            // non-empty rows flush at rows 9999, 19999 and 24999.
            if (pos >= tenthousandPositions.length || i + 1 >= rowsCountOfTable) {
                // 攒满一批或到最后一行时才批量查询组位置
                int sis[] = si.indexOf((String[]) tenthousandValues.toArray(new String[tenthousandValues.size()]));
                for (int j = 0; j < pos; j++) {
                    int tenThousandPosition = tenthousandPositions[j];//暴露给外面的position
                    int groupPosition = sis[j];
                    if (arrs[groupPosition] == null) {
                        arrs[groupPosition] = new IntList(1);
                    }
                    arrs[groupPosition].add(tenThousandPosition);
                }
                pos = 0;
                tenthousandValues.clear();
            }
        }
        // The caller asks for the ID form when groups average fewer than 3 rows; otherwise each
        // row list becomes a LargeGroupValueIndex over rowsCountOfTable rows. Writer slot i is the
        // group's position in si, so the written order follows si's sort order.
        if (isID) {
            for (int i = 0; i < valueCount; i++) {
                IntList il = arrs[i];
                writer.add(i, new IDGroupValueIndex(il.toArray(), rowsCountOfTable));
            }
        } else {
            for (int i = 0; i < valueCount; i++) {
                writer.add(i, LargeGroupValueIndex.createLargeGroupValueIndex(rowsCountOfTable, arrs[i].toArray()));
            }
        }
        tenthousandPositions = null;
        arrs = null;
    }


    /**
     * Same batching as the grouped variant, but every non-null value is its own group and is
     * looked up directly in si.
     */
    private static void createLargeGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList si,
                                                                     StringReadMappedList valueReader, long rowsCountOfTable, boolean isID) {
        int valueCount = si.size();
        IntList[] arrs = new IntList[valueCount];//暂存的
        int pos = 0;
        int[] tenthousandPositions = new int[bestCount2FetchTogether()];//一次去取多少行的原始数据
        List tenthousandValues = new ArrayList(tenthousandPositions.length);//tenthousandPositions 和 tenthousandValues 是一一对应的
        for (int i = 0; i < rowsCountOfTable; i++) {
            String value = (String) valueReader.get(i);
            if (value != null) {
                tenthousandPositions[pos] = i;
                tenthousandValues.add(value);
                pos++;
            }

            if (pos >= tenthousandPositions.length || i + 1 >= rowsCountOfTable) {
                // 攒满一批或到最后一行时才批量查询组位置
                int sis[] = si.indexOf((String[]) tenthousandValues.toArray(new String[tenthousandValues.size()]));
                for (int j = 0; j < pos; j++) {
                    int tenThousandPosition = tenthousandPositions[j];//暴露给外面的position
                    int groupPosition = sis[j];
                    if (arrs[groupPosition] == null) {
                        arrs[groupPosition] = new IntList(1);
                    }
                    arrs[groupPosition].add(tenThousandPosition);
                }
                pos = 0;
                tenthousandValues.clear();
            }
        }
        if (isID) {
            for (int i = 0; i < valueCount; i++) {
                IntList il = arrs[i];
                writer.add(i, new IDGroupValueIndex(il.toArray(), rowsCountOfTable));
            }
        } else {
            for (int i = 0; i < valueCount; i++) {
                writer.add(i, LargeGroupValueIndex.createLargeGroupValueIndex(rowsCountOfTable, arrs[i].toArray()));
            }
        }
        tenthousandPositions = null;
        arrs = null;
    }

    /**
     * Numeric variant: NaN marks an empty cell, and the buffered values are boxed to Double for
     * the batched si.indexOf.
     */
    private static void createLargeGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadDoubleList si,
                                                                     DoubleNIOReader valueReader, long rowsCountOfTable, boolean isID) {
        int valueCount = si.size();
        IntList[] arrs = new IntList[valueCount];//暂存的
        int pos = 0;
        int[] tenthousandPositions = new int[bestCount2FetchTogether()];//一次去取多少行的原始数据
        List tenthousandValues = new ArrayList(tenthousandPositions.length);//tenthousandPositions 和 tenthousandValues 是一一对应的
        for (int i = 0; i < rowsCountOfTable; i++) {
            double value = valueReader.get(i);
            // The empty-cell test has to use Double.isNaN, since NaN never compares equal to
            // itself.
            if (!Double.isNaN(value)) {
                tenthousandPositions[pos] = i;
                tenthousandValues.add(value);
                pos++;
            }

            if (pos >= tenthousandPositions.length || i + 1 >= rowsCountOfTable) {
                // 攒满一批或到最后一行时才批量查询组位置
                int sis[] = si.indexOf((Double[]) tenthousandValues.toArray(new Double[tenthousandValues.size()]));
                for (int j = 0; j < pos; j++) {
                    int tenThousandPosition = tenthousandPositions[j];//暴露给外面的position
                    int groupPosition = sis[j];
                    if (arrs[groupPosition] == null) {
                        arrs[groupPosition] = new IntList(1);
                    }
                    arrs[groupPosition].add(tenThousandPosition);
                }
                pos = 0;
                tenthousandValues.clear();
            }
        }
        if (isID) {
            for (int i = 0; i < valueCount; i++) {
                IntList il = arrs[i];
                writer.add(i, new IDGroupValueIndex(il.toArray(), rowsCountOfTable));
            }
        } else {
            for (int i = 0; i < valueCount; i++) {
                writer.add(i, LargeGroupValueIndex.createLargeGroupValueIndex(rowsCountOfTable, arrs[i].toArray()));
            }
        }
        tenthousandPositions = null;
        arrs = null;
    }

    /**
     * 根据简单索引创建需要的离散组的组值索引(大组)
     *
     * @param rowLength        值的数量
     * @param getter           根据行号返回离散索引
     * @param rowsCountOfTable 该列值对应的行数
     * @return 组值索引
     */
    private static GroupValueIndex[] createLargeGroupGroupValueIndexBySimpleIndex(int rowLength, BitMapIndexGetter getter, long rowsCountOfTable) {
        // TreeMap keyed by group position collects each group's rows in ascending row order. The
        // getter returns -1 for rows without a group, and those rows are skipped.
        TreeMap<Integer, IntList> treeMap = new TreeMap<Integer, IntList>();
        // 有效的值,可能在某些行为空,所以统一判断,避免不必要的访问
        for (int i = 0; i < rowsCountOfTable; i++) {
            int pos = getter.get(i);
            if (pos != -1) {
                Integer position = new Integer(pos);
                IntList intList = null;
                if (treeMap.containsKey(position)) {
                    intList = treeMap.get(position);
                } else {
                    intList = new IntList(1);
                    treeMap.put(position, intList);
                }
                intList.add(i);
            }
        }
        // Every position from 0 to rowLength - 1 is expected to have at least one row. A position
        // without rows is logged as an error and its slot stays null.
        LargeGroupValueIndex[] lvis = new LargeGroupValueIndex[rowLength];
        for (int i = 0; i < rowLength; i++) {
            Object obj = treeMap.get(new Integer(i));
            if (obj == null) {
                FRContext.getLogger().error("error: file is reading by mutithread!! single case error");
            } else {
                IntList value = (IntList) obj;
                lvis[i] = LargeGroupValueIndex.createLargeGroupValueIndex(rowsCountOfTable, value.toArray());
            }
        }
        return lvis;
    }


    /**
     * Builds packed bitmaps: one SmallGroupValueIndex per group, each ceil(rows / 64) longs wide.
     * For every row, all group accumulators shift left one bit and only the row's group gets a 1
     * in the lowest bit, so the earliest row of each 64 ends in the highest bit. The cost is
     * valueCount steps per row, which is why the dispatchers keep this form for smaller group
     * counts.
     */
    private static void createSmallGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList si, Map groupMap, StringReadMappedList valueReader, long rowsCountOfTable) {
        int valueCount = si.size();

        //每次会生成valueCount个位图索引 每个位图索引只有一个long而已
        int oddOfTable = (int) (rowsCountOfTable % 64);
        // Example: 100 rows give one full word plus 36 leftover rows, so colSize is 2 and
        // oddOfTable is 36.
        int colSize = (int) (rowsCountOfTable >> 6);
        if (oddOfTable != 0) {
            colSize++;
        }

        GroupValueIndex[] csgvis = createByValues(valueCount, colSize, rowsCountOfTable);

        long[] currentMarkValues = new long[valueCount];
        for (int i = 0; i < rowsCountOfTable; i++) {
            for (int j = 0; j < valueCount; j++) {
                currentMarkValues[j] = currentMarkValues[j] << 1;
            }

            String value = (String) valueReader.get(i);
            if (value != null && (value = (String) groupMap.get(value)) != null) {
                // A one-element indexOf per row, unlike the batched lookup in the large builder.
                int position = si.indexOf(new String[]{value})[0];
                currentMarkValues[position] = currentMarkValues[position] + 1;
            }

            // Since + binds tighter than &, this is zero right after every 64th row. The 64
            // gathered bits are then stored as word i >> 6 and the accumulators reset. Example: i
            // = 63 stores word 0 and i = 127 stores word 1.
            if ((i + 1 & 0x3f) == 0) {
                //每64行处理一次位图索引 对应的long值
                int row = i >> 6;
                for (int k = 0; k < valueCount; k++) {
                    csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                    currentMarkValues[k] = 0;
                }
            }
        }
        // Leftover rows sit in the low oddOfTable bits of the last word; with 100 rows, rows 64 to
        // 99 fill bits 35 down to 0 of word 1.
        if (oddOfTable != 0) {
            int row = (int) (rowsCountOfTable >> 6);
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                currentMarkValues[k] = 0;
            }
        }

        for (int i = 0; i < valueCount; i++) {
            csgvis[i].trim();
        }

        // In the 100-row example this passes 64 - 36 = 28, the count of unused high bits, after
        // trim has run.
        if (oddOfTable != 0) {
            //得到的最后一个long是舍弃掉前64-tailLengh位的（这些都是没有用的占位0）
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].setLastPositionValue(64 - oddOfTable);
            }
        }

        for (int i = 0; i < valueCount; i++) {
            writer.add(i, csgvis[i]);
        }
    }

    /**
     * Same packed-bitmap build, with each non-null value its own group located by si.indexOf.
     */
    private static void createSmallGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList si, StringReadMappedList valueReader, long rowsCountOfTable) {
        int valueCount = si.size();

        //每次会生成valueCount个位图索引 每个位图索引只有一个long而已
        int oddOfTable = (int) (rowsCountOfTable % 64);
        int colSize = (int) (rowsCountOfTable >> 6);
        if (oddOfTable != 0) {
            colSize++;
        }

        GroupValueIndex[] csgvis = createByValues(valueCount, colSize, rowsCountOfTable);

        long[] currentMarkValues = new long[valueCount];
        for (int i = 0; i < rowsCountOfTable; i++) {
            for (int j = 0; j < valueCount; j++) {
                currentMarkValues[j] = currentMarkValues[j] << 1;
            }

            String value = (String) valueReader.get(i);
            if (value != null) {
                int position = si.indexOf(new String[]{value})[0];
                currentMarkValues[position] = currentMarkValues[position] + 1;
            }

            if ((i + 1 & 0x3f) == 0) {
                //每64行处理一次位图索引 对应的long值
                int row = i >> 6;
                for (int k = 0; k < valueCount; k++) {
                    csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                    currentMarkValues[k] = 0;
                }
            }
        }
        if (oddOfTable != 0) {
            int row = (int) (rowsCountOfTable >> 6);
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                currentMarkValues[k] = 0;
            }
        }

        for (int i = 0; i < valueCount; i++) {
            csgvis[i].trim();
        }

        if (oddOfTable != 0) {
            //得到的最后一个long是舍弃掉前64-tailLengh位的（这些都是没有用的占位0）
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].setLastPositionValue(64 - oddOfTable);
            }
        }

        for (int i = 0; i < valueCount; i++) {
            writer.add(i, csgvis[i]);
        }
    }

    /**
     * Numeric variant of the packed build; NaN rows set no bit in any group.
     */
    private static void createSmallGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadDoubleList si, DoubleNIOReader valueReader, long rowsCountOfTable) {
        int valueCount = si.size();

        //每次会生成valueCount个位图索引 每个位图索引只有一个long而已
        int oddOfTable = (int) (rowsCountOfTable % 64);
        int colSize = (int) (rowsCountOfTable >> 6);
        if (oddOfTable != 0) {
            colSize++;
        }

        GroupValueIndex[] csgvis = createByValues(valueCount, colSize, rowsCountOfTable);

        long[] currentMarkValues = new long[valueCount];
        for (int i = 0; i < rowsCountOfTable; i++) {
            for (int j = 0; j < valueCount; j++) {
                currentMarkValues[j] = currentMarkValues[j] << 1;
            }

            double value = valueReader.get(i);
            if (!Double.isNaN(value)) {
                int position = si.indexOf(new Double[]{value})[0];
                currentMarkValues[position] = currentMarkValues[position] + 1;
            }

            if ((i + 1 & 0x3f) == 0) {
                //每64行处理一次位图索引 对应的long值
                int row = i >> 6;
                for (int k = 0; k < valueCount; k++) {
                    csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                    currentMarkValues[k] = 0;
                }
            }
        }
        if (oddOfTable != 0) {
            int row = (int) (rowsCountOfTable >> 6);
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                currentMarkValues[k] = 0;
            }
        }

        for (int i = 0; i < valueCount; i++) {
            csgvis[i].trim();
        }

        if (oddOfTable != 0) {
            //得到的最后一个long是舍弃掉前64-tailLengh位的（这些都是没有用的占位0）
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].setLastPositionValue(64 - oddOfTable);
            }
        }

        for (int i = 0; i < valueCount; i++) {
            writer.add(i, csgvis[i]);
        }
    }

    /**
     * 根据简单索引创建需要的离散组的组值索引 (小组)
     *
     * @param valueCount       值的数量
     * @param getter           根据行号,获取该行所对应的标识值
     * @param rowsCountOfTable 该列的值共对应有多少行数据 这里用来创建值索引
     * @return 组值索引
     */
    private static GroupValueIndex[] createSmallGroupGroupValueIndexBySimpleIndex(int valueCount, BitMapIndexGetter getter, long rowsCountOfTable) {
        //每次会生成valueCount个位图索引 每个位图索引只有一个long而已
        int oddOfTable = (int) (rowsCountOfTable % 64);
        // Getter form: the caller supplies each row's group position, or -1 for none, and the
        // finished array is returned instead of being written.
        int colSize = (int) (rowsCountOfTable >> 6);
        if (oddOfTable != 0) {
            colSize++;
        }
        GroupValueIndex[] csgvis = createByValues(valueCount, colSize, rowsCountOfTable);
        long[] currentMarkValues = new long[valueCount];
        for (int i = 0; i < rowsCountOfTable; i++) {
            //标识码 总共要动的位数对应valueCount 左移动是为了腾出来一位 给最末的给拓展下
            for (int j = 0; j < valueCount; j++) {
                currentMarkValues[j] = currentMarkValues[j] << 1;
            }

            //该行对应的组位置
            int position = getter.get(i);
            // position must be -1 or lie in 0 to valueCount - 1, since it indexes
            // currentMarkValues directly.
            if (position != -1) {
                currentMarkValues[position] = currentMarkValues[position] + 1;
            }

            //每64行处理一次位图索引 对应的long值
            if ((i + 1 & 0x3f) == 0) {
                int row = i >> 6;
                for (int k = 0; k < valueCount; k++) {
                    csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                    currentMarkValues[k] = 0;
                }
            }
        }
        //表最后剩下不足64的行
        if (oddOfTable != 0) {
            int row = (int) (rowsCountOfTable >> 6);
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].addValueByIndex(row, currentMarkValues[k]);
                currentMarkValues[k] = 0;
            }
        }
        for (int i = 0; i < valueCount; i++) {
            csgvis[i].trim();
        }
        if (oddOfTable != 0) {
            //得到的最后一个long是舍弃掉前64-tailLengh位的（这些都是没有用的占位0）
            for (int k = 0; k < valueCount; k++) {
                csgvis[k].setLastPositionValue(64 - oddOfTable);
            }
        }
        return csgvis;
    }

    /**
     * 创建组值索引 所有组值索引都用GroupValueIndex表示
     *
     * @param valueCount       总共组个数
     * @param getter           根据行号,获取该行所对应的标识值
     * @param rowsCountOfTable 该列的值共对应有多少行数据 这里用来创建值索引
     * @return 组值索引
     */
    public static GroupValueIndex[] createGroupVauleIndexBySimpleIndex(int valueCount, BitMapIndexGetter getter, long rowsCountOfTable) {
        // Picks the row-list form when there are more than 10000 groups, or more than 500 groups
        // averaging under 10 rows each; otherwise it uses packed bitmaps. Example: 600 groups over
        // 5000 rows average 8 rows, giving row lists, while 400 groups always get bitmaps. A
        // valueCount of 0 falls to the bitmap form without dividing, because && short-circuits.
        GroupValueIndex[] gvis = null;
        if ((valueCount > 500 && rowsCountOfTable / valueCount < 10) || valueCount > 10000) {
            gvis = createLargeGroupGroupValueIndexBySimpleIndex(valueCount, getter, rowsCountOfTable);
        } else {
            gvis = createSmallGroupGroupValueIndexBySimpleIndex(valueCount, getter, rowsCountOfTable);
        }
        return gvis;
    }


    /**
     * Returns without writing when si is empty, which also keeps the division below from dividing
     * by zero. The thresholds are the same as above, and row lists take the ID form when groups
     * average under 3 rows. Example: 20000 values over 50000 rows average 2, giving ID indices.
     */
    public static void createGroupVauleIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadDoubleList si, DoubleNIOReader valueReader, long rowsCount) {
        int valueCount = si.size();
        if (valueCount == 0){
            return;
        }
        int rowPerValued = (int) (rowsCount / valueCount);
        if ((valueCount > 500 && rowPerValued < 10) || valueCount > 10000) {
            createLargeGroupGroupValueIndexBySimpleIndex(writer, si, valueReader, rowsCount, rowPerValued < 3);
        } else {
            createSmallGroupGroupValueIndexBySimpleIndex(writer, si, valueReader, rowsCount);
        }
    }


    /**
     * String-column counterpart, with the same thresholds and the same empty-list early return.
     */
    public static void createGroupVauleIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList si, StringReadMappedList valueReader, long rowsCount) {
        int valueCount = si.size();
        if (valueCount == 0){
            return;
        }
        int rowPerValued = (int) (rowsCount / valueCount);
        if ((valueCount > 500 && rowPerValued < 10) || valueCount > 10000) {
            createLargeGroupGroupValueIndexBySimpleIndex(writer, si, valueReader, rowsCount, rowPerValued < 3);
        } else {
            createSmallGroupGroupValueIndexBySimpleIndex(writer, si, valueReader, rowsCount);
        }
    }

    /**
     * Grouped counterpart: si lists group names and relation.createValueKeyMap() gives the
     * raw-value-to-group map, so the thresholds count groups rather than raw values.
     */
    public static void createGroupedGroupVauleIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList si, BIFieldGroupRelation relation, StringReadMappedList valueReader, long rowsCount) {
        int valueCount = si.size();
        if (valueCount == 0){
            return;
        }
        int rowPerValued = (int) (rowsCount / valueCount);
        if ((valueCount > 500 && rowPerValued < 10) || valueCount > 10000) {
            createLargeGroupGroupValueIndexBySimpleIndex(writer, si, relation.createValueKeyMap(), valueReader, rowsCount, rowPerValued < 3);
        } else {
            createSmallGroupGroupValueIndexBySimpleIndex(writer, si, relation.createValueKeyMap(), valueReader, rowsCount);
        }
    }


    /**
     * Creates values empty packed indices, each size longs wide and covering rowsCountOfTable
     * rows.
     */
    public static GroupValueIndex[] createByValues(int values, int size, long rowsCountOfTable) {
        GroupValueIndex[] csgvis = new GroupValueIndex[values];
        for (int i = 0; i < values; i++) {
            csgvis[i] = new SmallGroupValueIndex(size, rowsCountOfTable);
        }
        return csgvis;
    }

    /**
     * 将分好组的值list 写入文件
     *
     * @param primFile     保存值的list 文件
     * @param sortValueMap 对字段的分组信息
     */
    public static void writeGroupValue(File primFile, Map sortValueMap) throws Exception {
        // Creates the file first when absent, then GroupWriter writes sortValueMap's value list
        // into it. I/O failures propagate to the caller.
        if (!primFile.exists()) {
            primFile.createNewFile();
        }
        GroupWriter.writeValueListToFile(sortValueMap, primFile);
    }

    /**
     * Maps row set pidx of one table onto rows of a related table. Each set row's key is read from
     * column pointerIndex of ti, getter turns that key into the related rows' index, and all
     * results are ORed. With more than 1024 set rows, results are ORed one at a time into a packed
     * bitmap sized for totalRow. Otherwise rows arrive in batches, lookups are batched, and
     * results are combined through ArrayIndexOR.
     */
    public static GroupValueIndex getConnectionIndex(GroupValueIndex pidx, TableIndex ti, int pointerIndex, final CubeCollectionGetter getter, long totalRow) {
        if (pidx.get1PostionCount() > ROW_LINE) {
            long tRowCount = totalRow;
            // Same ceil(rows / 64) word count as the builders: 130 rows give 2 full words plus 2
            // rows, so cs is 3.
            int ot = (int) (tRowCount % 64);
            int cs = (int) (tRowCount >> 6);
            if (ot != 0) {
                cs++;
            }
            final SmallGroupValueIndex si = new SmallGroupValueIndex(cs, tRowCount);
            final TableIndex fti = ti;
            final int fpointerIndex = pointerIndex;
            pidx.Traversal(new SingleRowTraversalAction() {
                public void actionPerformed(int row) {
                    // createKey(1) gives a one-slot argument array for a single-row lookup.
                    Object[] arg = getter.createKey(1);
                    arg[0] = fti.getRow(fpointerIndex, row);
                    Object[] res = getter.get(arg);
                    si.ORINDEX((GroupValueIndex) res[0]);
                }
            });
            return si;
        } else {
            final List<LargeGroupValueIndex> lgvis = new ArrayList<LargeGroupValueIndex>();
            final List<SmallGroupValueIndex> sgvis = new ArrayList<SmallGroupValueIndex>();
            final TableIndex fti = ti;
            final int fpointerIndex = pointerIndex;
            pidx.Traversal(new TraversalAction() {
                public void actionPerformed(int[] rows) {
                    //rows表示有效位的位置
                    Object[] targetArg = getter.createKey(rows.length);
                    for (int i = 0; i < rows.length; i++) {
                        targetArg[i] = fti.getRow(fpointerIndex, rows[i]);
                    }
                    Object[] gvi = getter.get(targetArg);
                    for (int i = 0; i < gvi.length; i++) {
                        GroupValueIndex vi = (GroupValueIndex) gvi[i];
                        if (vi != null) {
                            // ID indices are converted to LargeGroupValueIndex so that the two
                            // lists hold only the two kinds ArrayIndexOR can combine.
                            if (vi instanceof LargeGroupValueIndex) {
                                lgvis.add((LargeGroupValueIndex) vi);
                            } else if (vi instanceof IDGroupValueIndex) {
                                lgvis.add(((IDGroupValueIndex) vi).createLargeGroupValueIndex());
                            } else {
                                sgvis.add((SmallGroupValueIndex) vi);
                            }
                            // Once either list passes 100 entries, both are ORed into one index
                            // that seeds the emptied lists, so pending indices stay bounded
                            // however many rows are traversed.
                            if (lgvis.size() > 100 || sgvis.size() > 100) {
                                GroupValueIndex gvii = ArrayIndexOR(lgvis, sgvis);
                                lgvis.clear();
                                sgvis.clear();
                                if (gvii instanceof LargeGroupValueIndex) {
                                    lgvis.add((LargeGroupValueIndex) gvii);
                                } else if (gvii instanceof IDGroupValueIndex) {
                                    lgvis.add(((IDGroupValueIndex) gvii).createLargeGroupValueIndex());
                                } else {
                                    sgvis.add((SmallGroupValueIndex) gvii);
                                }
                            }
                        }
                    }
                }
            });
            return ArrayIndexOR(lgvis, sgvis);
        }
    }

    /**
     * Starts from the rows matching id in the first connection, then follows the chain; a null
     * connection gives null.
     */
    public static GroupValueIndex getIDConnectionIndex(Object id, DirectTableConnection connection) {
        if (connection == null) {
            return null;
        }
        return getConnectionIndex(connection.getIDConnectionIndex(id), connection.getNext());
    }

    /**
     * Recursive: each connection maps the current row set onto the next table. The recursion ends
     * when the chain or the row set is null and returns what has been built so far. It uses the
     * same split at 1024 set rows as the TableIndex version, with the bitmap sized by
     * dtc.getERowCount().
     */
    public static GroupValueIndex getConnectionIndex(GroupValueIndex pidx, final DirectTableConnection dtc) {
        if (dtc == null || pidx == null) {
            return pidx;
        }
        if (pidx.get1PostionCount() > ROW_LINE) {
            long tRowCount = dtc.getERowCount();
            int ot = (int) (tRowCount % 64);
            int cs = (int) (tRowCount >> 6);
            if (ot != 0) {
                cs++;
            }
            final SmallGroupValueIndex si = new SmallGroupValueIndex(cs, tRowCount);
            pidx.Traversal(new SingleRowTraversalAction() {
                public void actionPerformed(int row) {
                    // A one-row array per call, so each set row costs a separate
                    // getConnectionIndices lookup.
                    GroupValueIndex[] res = dtc.getConnectionIndices(new int[]{row});
                    si.ORINDEX(res[0]);
                }
            });
            return getConnectionIndex(si, dtc.getNext());
        } else {
            final List<LargeGroupValueIndex> lgvis = new ArrayList<LargeGroupValueIndex>();
            final List<SmallGroupValueIndex> sgvis = new ArrayList<SmallGroupValueIndex>();
            pidx.Traversal(new TraversalAction() {
                public void actionPerformed(int[] rows) {
                    //rows表示有效位的位置
                    GroupValueIndex[] gviis = dtc.getConnectionIndices(rows);
                    for (int i = 0; i < gviis.length; i++) {
                        GroupValueIndex vi = gviis[i];
                        if (vi != null) {
                            if (vi instanceof LargeGroupValueIndex) {
                                lgvis.add((LargeGroupValueIndex) vi);
                            } else if (vi instanceof IDGroupValueIndex) {
                                lgvis.add(((IDGroupValueIndex) vi).createLargeGroupValueIndex());
                            } else {
                                sgvis.add((SmallGroupValueIndex) vi);
                            }
                            if (lgvis.size() > 100 || sgvis.size() > 100) {
                                GroupValueIndex gvii = ArrayIndexOR(lgvis, sgvis);
                                lgvis.clear();
                                sgvis.clear();
                                if (gvii instanceof LargeGroupValueIndex) {
                                    lgvis.add((LargeGroupValueIndex) gvii);
                                } else if (gvii instanceof IDGroupValueIndex) {
                                    lgvis.add(((IDGroupValueIndex) gvii).createLargeGroupValueIndex());
                                } else {
                                    sgvis.add((SmallGroupValueIndex) gvii);
                                }
                            }
                        }
                    }

                }
            });
            pidx = ArrayIndexOR(lgvis, sgvis);
            return getConnectionIndex(pidx, dtc.getNext());
        }
    }

    /**
     * Folds each list with its own type's OR helper, then combines the two results; when the large
     * fold gives null, the small fold is returned as it is.
     */
    public static GroupValueIndex ArrayIndexOR(List lgvis, List sgvis) {
        GroupValueIndex lgvi = LargeGroupValueIndex.ORLargeGroupValueIndexs((LargeGroupValueIndex[]) lgvis.toArray(new LargeGroupValueIndex[lgvis.size()]));
        GroupValueIndex sgvi = SmallGroupValueIndex.ORSmallGroupValueIndexs((SmallGroupValueIndex[]) sgvis.toArray(new SmallGroupValueIndex[sgvis.size()]));
        if (lgvi == null) {
            return sgvi;
        }
        return lgvi.OR(sgvi);
    }

    /**
     * @param dbName    database名称
     * @param schema    schema名称
     * @param tableName 表名
     * @param DBLink    dblink名称
     * @return 根据上面的变量所得到的索引所存放的文件绝对路径
     */
    public static String createTablePath(String dbName, String schema, String tableName, String DBLink) {
        // Absolute index directory of a table. It is the environment path plus
        // BIConstant.CUBEINDEX.BASEPATH, then database, schema and table as nested directories,
        // with OracleDialect's DB-link suffix appended to the table name.
        return createBasePath() + tablePath(dbName, schema, tableName, DBLink);
    }

    public static String createBasePath() {
        return FRContext.getCurrentEnv().getPath() + BIConstant.CUBEINDEX.BASEPATH;
    }

    private static String tablePath(String dbName, String schema, String tableName, String DBLink) {
        return File.separator + dbName + File.separator + schema + File.separator + tableName + OracleDialect.getDBLinkValue(DBLink);
    }

    public static String createTableTempPath(BITableKey tableKey) {
        return createTableTempPath(tableKey.getDbName(), tableKey.getSchema(), tableKey.getTableName(), tableKey.getDBLink());
    }

    /**
     * @return 根据传入的变量所得到的临时索引所存放的文件绝对路径
     */
    public static String createTableTempPath(String dbName, String schema, String tableName, String DBLink) {
        // "_temp" is appended to the base directory's own name, so temporary indices live in a
        // sibling tree with the same database, schema and table layout.
        return createBasePath() + "_temp" + tablePath(dbName, schema, tableName, DBLink);
    }

    /**
     * @return 将原始Node树合并为指标树
     */
    public static Node mergeNodes(Node[] originNodeArray, TargetGettingKey[] targetKeys) {
        // Empty input gives a fresh Node(null, null). Otherwise null entries are skipped up to the
        // first non-null node, which is converted with its own target key; each later node is
        // converted with its key and OR-merged in. All-null input returns null. targetKeys must be
        // at least as long as originNodeArray.
        int len = originNodeArray.length;
        if (len == 0) {
            return new Node(null, null);
        }
        Node array = originNodeArray[0];
        if (array != null) {
            array = array.createNewTargetValueNode(targetKeys[0]);
        }
        for (int i = 1; i < len; i++) {
            if (array == null) {
                array = originNodeArray[i];
                if (array != null) {
                    array = array.createNewTargetValueNode(targetKeys[i]);
                }
            } else {
                // When originNodeArray[i] is null, null itself is passed to OrMerge along with
                // that entry's key.
                array = array.OrMerge(originNodeArray[i] == null ? originNodeArray[i] : originNodeArray[i].createNewTargetValueNode(targetKeys[i]), targetKeys[i]);
            }
        }
        return array;
    }

    /**
     * Linear search using ComparatorUtils.equals on names. The first match wins, and no match is
     * logged and gives null.
     */
    public static <T extends BINameTargetAndDimension> T getTargetByName(String targetName, T[] targets) {
        for (int i = 0, len = targets.length; i < len; i++) {
            if (ComparatorUtils.equals(targets[i].getName(), targetName)) {
                return targets[i];
            }
        }
        FRContext.getLogger().error("error!target or dimension not found:" + targetName);
        return null;
    }

    /**
     * Selectors 0 to 8 pick a chart constant; any other value falls back to BAR, the same as 0.
     */
    public static BIChartDefine getChartDefine(int seleted) {
        BIChartDefine cd;
        switch (seleted) {
            case 0:
                cd = BIConstant.CHARTDEFINE.BAR;
                break;
            case 1:
                cd = BIConstant.CHARTDEFINE.ACCUMULATED_BAR;
                break;
            case 2:
                cd = BIConstant.CHARTDEFINE.LINE;
                break;
            case 3:
                cd = BIConstant.CHARTDEFINE.SQUARE;
                break;
            case 4:
                cd = BIConstant.CHARTDEFINE.PIE;
                break;
            case 5:
                cd = BIConstant.CHARTDEFINE.TIAO;
                break;
            case 6:
                cd = BIConstant.CHARTDEFINE.ACCUMULATED_TIAO;
                break;
            case 7:
                cd = BIConstant.CHARTDEFINE.DASHBOARD;
                break;
            case 8:
                cd = BIConstant.CHARTDEFINE.MAP;
                break;
            default:
                cd = BIConstant.CHARTDEFINE.BAR;
        }
        return cd;
    }

    public static DateKey getTodayAccurateToDay() {

        return getDayKeyFormTimeInMillis(new Date().getTime());
    }

    /**
     * Fills DateKey slots 0, 2 and 4 with year, month and day of month in the default time zone.
     * Calendar months are zero-based, so March is stored as 2.
     */
    public static DateKey getDayKeyFormTimeInMillis(long TimeInMillis) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(TimeInMillis);

        DateKey dk = new DateKey();
        dk.set(0, cal.get(Calendar.YEAR));
        dk.set(2, cal.get(Calendar.MONTH));
        dk.set(4, cal.get(Calendar.DATE));

        return dk;
    }

    /**
     * units: 0年 1季 2月 3周 4日; sign为1时向后推移, 否则向前
     */
    public static DateKey getDayKeyFromVarible(int interval, int units, int sign) {

        // Moves today's date by interval units: years, months and days directly, quarters as 3
        // months and weeks as 7 days. Example: interval 2, units 1, sign 0 moves back 6 months.
        // Unknown units leave today's date unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        int realInterval = sign == 1 ? interval : -interval;
        switch (units) {
            case 4:
            case 2:
            case 0:
                cal.add(getCalendarUnit(units), realInterval);
                break;
            case 1:
                // A quarter uses the MONTH unit with three times the signed interval.
                cal.add(getCalendarUnit(units), realInterval * 3);
                break;
            case 3:
                cal.add(getCalendarUnit(units), realInterval * 7);
        }


        DateKey dk = new DateKey();
        dk.set(0, cal.get(Calendar.YEAR));
        dk.set(2, cal.get(Calendar.MONTH));
        dk.set(4, cal.get(Calendar.DATE));

        return dk;
    }

    private static void setYearStart(Calendar cal) {
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
    }

    private static void setYearEnd(Calendar cal) {
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(cal.get(Calendar.YEAR), 11));
    }

    private static void setSeasonStart(Calendar cal) {
        // Integer division rounds the month down to the quarter's first month: May (4) becomes 4 /
        // 3 * 3 = 3, April.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
        cal.set(Calendar.DAY_OF_MONTH, 1);
    }

    private static void setSeasonEnd(Calendar cal) {
        // Last month of the quarter: May (4) gives 4 / 3 * 3 + 2 = 5, June.
        int month = cal.get(Calendar.MONTH) / 3 * 3 + 2;
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(cal.get(Calendar.YEAR), month));
    }

    private static void setMonthStart(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
    }

    private static void setMonthEnd(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)));
    }

    /**
     * dateType: 0年 1季 2月; beginOrEnd为0时取开始日期, 否则取结束日期
     */
    public static DateKey getDayKeyFromVarible(int dateType, int beginOrEnd) {

        // Moves today to the start or end of the current year, quarter or month; any other
        // dateType leaves today unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        if (dateType == 0) {
            if (beginOrEnd == 0) {
                setYearStart(cal);
            } else {
                setYearEnd(cal);
            }
        } else if (dateType == 1) {
            if (beginOrEnd == 0) {
                setSeasonStart(cal);
            } else {
                setSeasonEnd(cal);
            }
        } else if (dateType == 2) {
            if (beginOrEnd == 0) {
                setMonthStart(cal);
            } else {
                setMonthEnd(cal);
            }
        }

        DateKey dk = new DateKey();
        dk.set(0, cal.get(Calendar.YEAR));
        dk.set(2, cal.get(Calendar.MONTH));
        dk.set(4, cal.get(Calendar.DATE));

        return dk;
    }


    /**
     * Unit for Calendar.add in the three-argument getDayKeyFromVarible. Quarters and months both
     * use MONTH, and weeks and days both use DATE, with the caller applying the 3 or 7 multiplier.
     * Unknown values default to DATE.
     */
    private static int getCalendarUnit(int time_unit) {
        switch (time_unit) {
            case 0:
                return Calendar.YEAR;
            case 1:
                return Calendar.MONTH;
            case 2:
                return Calendar.MONTH;
            case 3:
                return Calendar.DATE;
            case 4:
                return Calendar.DATE;
        }
        return Calendar.DATE;
    }

    /**
     * Same formula as Arrays.hashCode: start at 1 and fold each element as 31 * result + hash,
     * with null elements counting 0. A null array gives 0 and an empty one gives 1.
     */
    public static int hashCode(Object[] objs) {
        final int prime = 31;
        if (objs == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < objs.length; i++) {
            result = prime * result
                    + ((objs[i] == null) ? 0 : objs[i].hashCode());
        }
        return result;
    }

    /**
     * int form of the same fold. Example: {1, 2} gives 31 * 1 + 1 = 32, then 31 * 32 + 2 = 994.
     */
    public static int hashCode(int[] objs) {
        final int prime = 31;
        if (objs == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < objs.length; i++) {
            result = prime * result
                    + objs[i];
        }
        return result;
    }

    /**
     * Null stands for no filter, so the other operand is returned unchanged. Otherwise AND is
     * invoked on the filter with the smaller size, with the larger one as argument.
     */
    public static Object andFilter(Object ts1, Object ts2) {
        if (ts1 == null) {
            return ts2;
        }
        if (ts2 == null) {
            return ts1;
        }
        NodeFilter v1 = (NodeFilter) ts1;
        NodeFilter v2 = (NodeFilter) ts2;
        if (v1.size() < v2.size()) {
            return v1.AND(v2);
        } else {
            return v2.AND(v1);
        }
    }

    /**
     * Intersection into a new HashSet, iterating set1 and probing set2. Neither input is changed,
     * and the cost follows set1's size.
     */
    public static Set andSet(Set set1, Set set2) {
        Iterator iter = set1.iterator();
        Set set = new HashSet();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (set2.contains(o)) {
                set.add(o);
            }
        }
        return set;
    }

    /*
     * 移动文件到指定目录
     */
    public static void moveFile(String oldPath, String newPath) throws Exception {
        // Moves directory contents into newPath recursively, creating it when absent. A same-named
        // file at the destination is deleted first. When renameTo fails, the file is copied
        // instead, an info message is logged, and the source file stays. The source directory is
        // deleted last, which succeeds only if it is empty. Every exception is caught here and
        // dropped.
        try {
            File oldFile = new File(oldPath);
            // listFiles returns null when oldPath is not a readable directory, and then nothing is
            // done.
            File[] files = oldFile.listFiles();
            if (files == null) {
                return;
            }
            File moveFile = new File(newPath);
            if (!moveFile.exists()) {
                moveFile.mkdirs();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    moveFile(files[i].getPath(), newPath + File.separator + files[i].getName());
                } else {
                    File aFile = new File(moveFile.getPath() + File.separator + files[i].getName());
                    if (aFile.exists()) {
                        aFile.delete();
                    }

                    if (!files[i].renameTo(aFile)) {
                        copyTo(files[i], aFile);
                        FRContext.getLogger().info("Warning!FILE:" + files[i].getAbsolutePath() + " OR FILE:" + aFile.getAbsolutePath() + "is open by other thread");
                    }
                }
            }

            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 把当前文件的内容复制到另外一个文件里面去
     *
     * @param pFromFile 源文件
     * @param pToFile   目标文件
     * @throws IOException
     */
    public static void copyTo(File pFromFile, File pToFile) throws IOException {
        // Copies pFromFile into pToFile through paired memory mappings of up to 16 MiB each.
        // Mapping the output READ_WRITE grows the target file to cover each chunk. A failure
        // inside a chunk is printed and ends the copy after the chunks already done, and both
        // channels are closed in finally.
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new RandomAccessFile(pFromFile, "r").getChannel();
            out = new RandomAccessFile(pToFile, "rw").getChannel();

            // 将两个文件分段映射进内存后逐字节复制
            long position = 0;
            // 256 * 256 * 256 = 16,777,216 bytes per chunk; a 40 MiB file goes in chunks of 16, 16
            // and 8 MiB.
            long chunkSize = 256 * 256 * 256;//每段16M
            long fileSize = in.size();
            // The loop ends when position reaches the source size. An empty source copies nothing,
            // but opening the target in "rw" mode has already created it.
            while (position != fileSize) {
                long thisTimeDo = Math.min(fileSize - position, chunkSize);
                MappedByteBuffer bbIn = null;
                MappedByteBuffer bbOut = null;
                try {
                    bbIn = in.map(FileChannel.MapMode.READ_ONLY, position, thisTimeDo);
                    bbOut = out.map(FileChannel.MapMode.READ_WRITE, position, thisTimeDo);

                    // get and put positions are relative to each chunk's mapping, so i restarts at
                    // 0 for every chunk.
                    for (int i = 0; i < thisTimeDo; i++) {
                        bbOut.put(i, bbIn.get(i));
                    }
                    position += thisTimeDo;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                } finally {
                    // un_map forces writes and releases both mappings every iteration, so at most
                    // one chunk pair is mapped at a time.
                    un_map(bbOut);
                    un_map(bbIn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Free heap in MiB: the maximum heap minus the part in use (total minus free), where >> 20
     * divides bytes by 1,048,576.
     */
    public static int getAvailableMemSize() {
        Runtime runtime = Runtime.getRuntime();
        return (int) ((runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) >> 20);
    }

    public static int getAllMemSize() {
        Runtime runtime = Runtime.getRuntime();
        return (int) (runtime.maxMemory() >> 20);
    }

    /**
     * Fraction of the maximum heap in use, from the MiB figures; for example, 256 MiB available
     * out of 1024 gives 0.75.
     */
    public static double getMemUsedPercert() {
        return 1 - (double) getAvailableMemSize() / getAllMemSize();
    }

    /**
     * 合并左兄弟结点和右兄弟结点
     */
    public static void setSibing(Node lNode, Node rNode) {
        // Links the last child of lNode to the first child of rNode, then repeats one level down
        // on that pair. Sibling chains thus run across subtree borders at every depth until either
        // side has no children, which lets a getSibling walk such as createChartTableData's pass
        // from one parent's children to the next.
        Node lRightBroder = lNode.getLastChild();
        Node rLeftBroder = rNode.getFirstChild();
        if (lRightBroder != null && rLeftBroder != null) {
            lRightBroder.setSibling(rLeftBroder);
            setSibing(lRightBroder, rLeftBroder);
        }
    }

    public static BITableRelation[][] createNewRelationList(ColumnKey columnKey, BITableKey foreignkey) {
        // If the column's own relation list passes through foreignkey's table, every prefix ending
        // at such a relation is returned. Otherwise paths are searched through the import
        // connections, with an empty path added when both keys name the same table. The result is
        // null when nothing is found.
        BITableRelation[] relations = columnKey.getRelationList(null);
        ArrayList relationList = new ArrayList<BITableRelation>();
        ArrayList relationResult = new ArrayList<BITableRelation>();
        boolean contains = false;
        if (relations != null) {
            for (int i = 0; i < relations.length; i++) {
                relationList.add(relations[i]);
                if (relations[i].getForeignKey().tableEquals(foreignkey)) {
                    // A clone of the prefix is stored, so later additions to relationList don't
                    // extend stored paths. Example: relations [r1, r2, r3], where r1 and r3 end at
                    // the table, give [r1] and [r1, r2, r3].
                    relationResult.add(relationList.clone());
                    contains = true;
                }
            }
        }
        if (contains) {
            // 主表本身就有首选路径
            BITableRelation[][] relationClone = new BITableRelation[relationResult.size()][];
            for (int i = 0; i < relationResult.size(); i++) {
                List list = (List) relationResult.get(i);
                relationClone[i] = (BITableRelation[]) list.toArray(new BITableRelation[list.size()]);
            }
            return relationClone;
        }

        BITableRelation[][] relationClone = null;
        List relationValue = new ArrayList();
        getRealtions(new ArrayList<BITableRelation>(), relationValue, columnKey.createKey(), foreignkey);
        // "Same table" is judged here by equal key hash codes.
        if (foreignkey.createKey().hashCode() == columnKey.createKey().hashCode()) {
            relationValue.add(new ArrayList<BITableRelation>());
        }
        if (relationValue.size() != 0) {
            relationClone = new BITableRelation[relationValue.size()][];
            int size = relationValue.size();

            for (int i = 0; i < size; i++) {
                List list = (List) relationValue.get(i);

                relationClone[i] = (BITableRelation[]) list.toArray(new BITableRelation[list.size()]);
            }
        }
        return relationClone;

    }

    /**
     * Same search without a column's own list: paths from key to option, an empty path when both
     * are the same table, and null when none exist.
     */
    public static BITableRelation[][] createNewRelationList(BITableKey option, BITableKey key) {
        BITableRelation[][] relationClone = null;
        List relationValue = new ArrayList();
        getRealtions(new ArrayList<BITableRelation>(), relationValue, key, option);
        if (option.hashCode() == key.hashCode()) {
            relationValue.add(new ArrayList<BITableRelation>());
        }
        if (relationValue.size() != 0) {
            relationClone = new BITableRelation[relationValue.size()][];
            int size = relationValue.size();

            for (int i = 0; i < size; i++) {
                List list = (List) relationValue.get(i);

                relationClone[i] = (BITableRelation[]) list.toArray(new BITableRelation[list.size()]);
            }
        }
        return relationClone;

    }

    /**
     * Depth-first search over import connections from mt, collecting every path whose last
     * relation's foreign key is target. Each branch extends its own clone of relationHeader. A
     * path reaching target is also reported once more for each of target's self relations appended
     * to it. After a self relation the search continues through getNoneSelfRealtions, so two self
     * relations never directly follow each other.
     */
    private static void getRealtions(ArrayList relationHeader, List relationValue, BITableKey mt, BITableKey target) {
        Iterator<BITableRelation> iter = BIConnectionManager.getInstance().getImportConnectionIterator(mt);
        while (iter.hasNext()) {
            BITableRelation relation = iter.next();
            ArrayList targetClone = (ArrayList) relationHeader.clone();
            targetClone.add(relation);
            if (relation.isSelfRelation()) {
                if (relation.matchForeignKey(target.getDbName(), target.getSchema(), target.getTableName(), target.getDBLink())) {
                    relationValue.add(targetClone);
                }
                // Continue from the self relation's foreign table, with self relations excluded
                // for the next step.
                getNoneSelfRealtions(targetClone, relationValue, relation.getForeignKey().createKey(), target);
            } else {
                if (relation.matchForeignKey(target.getDbName(), target.getSchema(), target.getTableName(), target.getDBLink())) {
                    relationValue.add(targetClone);
                    Iterator<BITableRelation> it = BIConnectionManager.getInstance().getImportSelfConnectionIterator(target);
                    while (it.hasNext()){
                        ArrayList tempTargetClone = (ArrayList) targetClone.clone();
                        tempTargetClone.add(it.next());
                        relationValue.add(tempTargetClone);
                    }

                } else if (!relation.isSelfRelation()) {
                    // Recurse only when the relation did not reach target, so each path ends at
                    // its first arrival.
                    getRealtions(targetClone, relationValue, relation.getForeignKey().createKey(), target);
                }
            }
        }
    }

    /**
     * Like getRealtions but skips self relations at this step. After a non-self step it hands back
     * to getRealtions, which allows self relations again.
     */
    private static void getNoneSelfRealtions(ArrayList relationHeader, List relationValue, BITableKey mt, BITableKey target) {
        Iterator<BITableRelation> iter = BIConnectionManager.getInstance().getImportConnectionIterator(mt);
        while (iter.hasNext()) {
            BITableRelation relation = iter.next();
            if (relation.isSelfRelation()) {
                continue;
            }
            ArrayList targetClone = (ArrayList) relationHeader.clone();
            targetClone.add(relation);
            if (relation.matchForeignKey(target.getDbName(), target.getSchema(), target.getTableName(), target.getDBLink())) {
                relationValue.add(targetClone);
                Iterator<BITableRelation> it = BIConnectionManager.getInstance().getImportSelfConnectionIterator(target);
                while (it.hasNext()){
                    ArrayList tempTargetClone = (ArrayList) targetClone.clone();
                    tempTargetClone.add(it.next());
                    relationValue.add(tempTargetClone);
                }
            } else {
                getRealtions(targetClone, relationValue, relation.getForeignKey().createKey(), target);
            }
        }
    }

    /**
     * Adds the primary key field of every relation reachable by following foreign connections from
     * tableKey. It recurses into each primary table except through self relations, and the Set
     * keeps each field once.
     */
    public static void getKeyTablesByEnd(Set<BIAbstractFieldDefine> fields, BITableKey tableKey) {
        Iterator<BITableRelation> iter = BIConnectionManager.getInstance().getForeignConnectionIterator(tableKey);
        while (iter.hasNext()) {
            BITableRelation relation = iter.next();
            fields.add(relation.getPrimaryKey());
            if (!relation.isSelfRelation()) {
                getKeyTablesByEnd(fields, relation.getPrimaryKey().createKey());
            }
        }
    }

    /**
     * ORs the index stored under foreignKey in each map, in array order. The first map's entry
     * seeds the result, and an empty array gives null.
     */
    public static GroupValueIndex ORINDEX(Map[] gvis, Object foreignKey) {
        GroupValueIndex si = null;
        for (int i = 0; i < gvis.length; i++) {
            GroupValueIndex gvi = (GroupValueIndex) gvis[i].get(foreignKey);
            if (si == null) {
                si = gvi;
            } else {
                si = si.OR(gvi);
            }
        }
        return si;
    }

    /**
     * Always 20, whatever the arguments.
     */
    public static int createNIOSupportPartRow(int row, int column, int colCount) {
        return 20;
    }

    /**
     * Flattens a result tree into a table: one String column per dimension, then one Double column
     * per target. It descends through first children to the first leaf, then follows getSibling
     * across leaves, so the sibling links must chain all the leaves. Each row holds the dimension
     * labels of the leaf and its ancestors, root excluded, followed by the leaf's summary values.
     */
    public static TableData createChartTableData(Node tree, BIDesignSessionIDInfo target, BIDimension[] dimens, BISumaryTarget[] targets) {
        EmbeddedTableData data = new EmbeddedTableData();
        for (BIDimension dimension : dimens) {
            data.addColumn(dimension.getName(), String.class);
        }
        for (BISumaryTarget target1 : targets) {
            data.addColumn(target1.getName(),Double.class);
        }
        Node leaf = tree;
        while (leaf.getFirstChild() != null) {
            leaf = leaf.getFirstChild();
        }
        int size = targets.length;
        TargetGettingKey[] tgks = new TargetGettingKey[size];
        for(int i = 0; i < size; i++){
            tgks[i] =  new TargetGettingKey(targets[i].createSumaryKey(),targets[i].getName());
        }
        while (leaf != null) {
            List rowData = new ArrayList();
            Node r = leaf;
            for(int i = 0; i< size; i++){
                rowData.add(r.getSumaryValue(tgks[i]));
            }
            // Labels are prepended from the last dimension upward as the walk climbs, so leaf
            // depth must equal dimens.length. Example: two dimensions give rows [parent label,
            // leaf label, target values...].
            int index = dimens.length ;
            while (r.getParent() != null) {
                index--;
                rowData.add(0,dimens[index].toString(r.getData()));
                r = r.getParent();
            }
            data.addRow(rowData);
            leaf = leaf.getSibling();
        }
        return data;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK numbers (1 Sunday to 7 Saturday) to Chinese weekday characters.
     * Any other number gives "八", which getWeekValue does not accept.
     */
    public static String getWeekString(int week) {
        switch (week) {
            case 1:
                return "日";
            case 2:
                return "一";
            case 3:
                return "二";
            case 4:
                return "三";
            case 5:
                return "四";
            case 6:
                return "五";
            case 7:
                return "六";
            default:
                return "八";
        }
    }

    /**
     * Inverse of getWeekString, returning Calendar.DAY_OF_WEEK numbers; any other string gives -1.
     */
    public static int getWeekValue(String week) {
        if (ComparatorUtils.equals("一", week)) {
            return 2;
        } else if (ComparatorUtils.equals("二", week)) {
            return 3;
        } else if (ComparatorUtils.equals("三", week)) {
            return 4;
        } else if (ComparatorUtils.equals("四", week)) {
            return 5;
        } else if (ComparatorUtils.equals("五", week)) {
            return 6;
        } else if (ComparatorUtils.equals("六", week)) {
            return 7;
        } else if (ComparatorUtils.equals("日", week)) {
            return 1;
        } else return -1;
    }

    /**
     * Always 32, whatever the row count.
     */
    public static int getBTreeNodeSize(long rowCount) {
        return 32;
    }

    /**
     * Next run time at hour time, with minute and second set to zero. It is today if that moment
     * has not passed, otherwise tomorrow. A non-zero day, given as a Calendar.DAY_OF_WEEK number,
     * then pushes it forward 0 to 6 days to that weekday.
     */
    public static Date createStartDate(int time, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, time);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // 已过了定时的时间则定时的时间为明天
        Date now = new Date();
        if (cal.getTime().before(now)) {
            cal.add(Calendar.DATE, 1);
        }
        if (day != 0) {
            // 获取相差的天数
            int offset = day - cal.get(Calendar.DAY_OF_WEEK);
            cal.add(Calendar.DATE, offset >= 0 ? offset : (7 + offset));
        }
        return cal.getTime();
    }

    /**
     * Repeat period in milliseconds: type 0 is one day, 86,400,000, and any other type is one
     * week, 604,800,000.
     */
    public static long createScheduleTime(int type) {
        if (type == 0) {
            return 24 * 60 * 60 * 1000L;
        } else {
            return 7 * 24 * 60 * 60 * 1000L;
        }
    }

    /**
     * Hashes the table versions along a relation path: the first relation's primary table, then
     * each relation's foreign table. So n relations give n + 1 versions, combined with
     * hashCode(int[]). An empty path gives 0. A changed version in any of these tables changes the
     * value unless hashes collide.
     */
    public static int createRelationVersionValue(CubeTILoader loader, BITableRelation[] relations) {
        if(relations.length == 0){
            return 0;
        }
        int tableVersion[] = new int[relations.length + 1];
        tableVersion[0] = loader.getTableIndex(relations[0].getPrimaryKey().createKey()).getTableVersion();
        for (int i = 0, len = relations.length; i < len; i++) {
            BITableRelation relation = relations[i];
            tableVersion[i + 1] = loader.getTableIndex(relation.getForeignKey().createKey()).getTableVersion();
        }
        return hashCode(tableVersion);
    }

    /**
     * Depth-first delete: files and subdirectories go before the directory itself, since
     * File.delete cannot remove a non-empty directory. Failed deletes are not reported.
     */
    public static void deleteFolder(File fTemp) {
        if (fTemp.exists()) {
            File[] files = fTemp.listFiles();
            for (int i = 0, len = files.length; i < len; i++) {
                if (files[i].isDirectory()) {
                    deleteFolder(files[i]);
                } else {
                    files[i].delete();
                }
            }
            fTemp.delete();
        }
    }

    /**
     * Sorts in place with the newest modification time first, because o2 is compared against o1.
     */
    public static void sortByModifyTime(List<BIReportNode> list) {
        Collections.sort(list, new Comparator<BIReportNode>() {
            @Override
            public int compare(BIReportNode o1, BIReportNode o2) {
                return ComparatorUtils.compare(o2.getLastModifyTime(), o1.getLastModifyTime());
            }
        });
    }

    /**
     * Links one connection per relation in list order through setNext, then follows getLast back
     * to the first connection and returns it. An empty list gives null.
     */
    public static DirectTableConnection createDirectTableConnection(CubeTILoader loader, List<BITableRelation> ralations) {
        DirectTableConnection pointer = null;
        for (BITableRelation relation : ralations) {
            DirectTableConnection target = createConnection(loader, relation);
            if(pointer != null){
                pointer.setNext(target);
            }
            pointer = target;
        }
        // 回到链表的头部
        while(pointer != null && pointer.getLast() != null){
            pointer = pointer.getLast();
        }
        return pointer;
    }

    /**
     * Null when either field has no column index in its table.
     */
    private static DirectTableConnection createConnection(CubeTILoader loader, BITableRelation relation) {
        BITableRelation.BITableField primaryKey = relation.getPrimaryKey();
        BITableRelation.BITableField foreignKey = relation.getForeignKey();
        int pIndex = getFieldIndex(loader, primaryKey);
        int fIndex = getFieldIndex(loader, foreignKey);
        if (pIndex == -1 || fIndex == -1) {
            return null;
        }
        return new DirectTableConnection(primaryKey, pIndex, loader.getTableIndex(primaryKey), foreignKey, fIndex, loader.getTableIndex(foreignKey));
    }

    /**
     * Column position of the field in its table's index, or -1 when the loader has no index for
     * that table.
     */
    private static int getFieldIndex(CubeTILoader loader, BIAbstractFieldDefine field) {
        BITableIndex index = loader.getTableIndex(field);
        if (index != null) {
            return index.getColumnIndex(field.getFieldName());
        }
        return -1;
    }

    /**
     * First column key whose table is target and whose relation list toward filterTableKey2 is
     * non-empty; null when none matches or cks is empty.
     */
    public static BITableRelation[] getProperRelation(ColumnKey[] cks, BITableKey target, BITableKey filterTableKey2) {
        if(cks == null || cks.length == 0){
            return null;
        }
        for (int i = 0, len = cks.length; i < len; i++) {
            if (target.tableEquals(cks[i]) && cks[i].getRelationList(filterTableKey2).length > 0) {
                return cks[i].getRelationList(filterTableKey2);
            }
        }
        return null;
    }

    /**
     * Builds the filter's row index on filterTableKey2's table. It gives null when no relation
     * path links the dimension's table to that table, or when value is null. The dimension key is
     * cloned, so setting relation lists never alters the caller's key. A path already used by a
     * matching key in cks is applied alone. Otherwise the filter is built along every path found
     * and the results are ORed.
     */
    public static GroupValueIndex createFilterIndex(FilterValue value, ColumnKey[] cks, ColumnKey filterTableKey1, BITableKey filterTableKey2) {
        GroupValueIndex gvi = null;
		// 判断这个维度的指标是否对这张表有关联
        BITableRelation[][] relationLists = createNewRelationList(filterTableKey1, filterTableKey2.createKey());
        if (relationLists == null) {
            return gvi;
        }
        if (value == null) {
            return gvi;
        }
        ColumnKey dimen = (ColumnKey) filterTableKey1.clone();
        BITableRelation[] properRelation = getProperRelation(cks, filterTableKey2, dimen.createKey());
        if(properRelation != null){
            dimen.setRelationList(properRelation);
            gvi = value.createFilterIndex(dimen, filterTableKey2);
        } else{
            for (BITableRelation[] relations : relationLists) {
                dimen.setRelationList(relations);
                GroupValueIndex gvii = value.createFilterIndex(dimen, filterTableKey2);
                if (gvi == null) {
                    gvi = gvii;
                } else {
                    gvi = gvi.OR(gvii);
                }
            }
        }
        return gvi;
    }
}
