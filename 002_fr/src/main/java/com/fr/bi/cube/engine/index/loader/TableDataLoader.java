/*
 * Builds the on-disk cube for one table. It reads every source row once, writes each database
 * column's raw values to a per-column file, then derives group, formula and id/parent columns from
 * those files and writes an index per column. generateCube drives the sequence: it lays out the
 * columns array and main.fcube, calls writeSimpleIndex for the raw files and row count, then
 * writeIndexs for the indexes, and finally writes group counts and version files. The columns
 * array, groupCounts and the per-column file names under path are shared state. Later steps reopen
 * files that earlier steps wrote, so the steps must run in that order.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.SortNIOWriteStringList;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * One instance builds one table's cube. The fields filled in generateCube are read by every later
 * step, so they only hold meaningful values once generateCube has started.
 */
public class TableDataLoader implements CubeGenerator {

    /**
     * Output folder for the table's cube files; every file name used below is resolved against it.
     */
    protected String path;
    /**
     * Column descriptors in cube order: database columns first, then field-group, formula and
     * id/parent columns. A column's position in this array is also the number in its index file
     * name.
     */
    protected BIDataColumn[] columns;
    /**
     * Distinct-value count per column slot, filled while indexes are built and then written to
     * group_length.fcube. Slots for columns that get no index here stay 0.
     */
    private long[] groupCounts;
    /**
     * Source description of the table; it supplies the identity used in every log key and the
     * connection or TableData to read from.
     */
    protected BITableDataSource td;

    /**
     * Number of leading slots in columns that come straight from the source table. The raw read
     * loops and getTargetColumnIndex look only at these slots.
     */
    protected int databaseColumnLength;
    /**
     * Starts as an empty array so length-based loops work before generateCube replaces it with the
     * table's relations.
     */
    private BIFieldGroupRelation[] fieldGroup = new BIFieldGroupRelation[0];
    private BIFieldFormulaRelation[] fieldFormulaGroup = new BIFieldFormulaRelation[0];
    /**
     * Optional relation; when it is null, no id/parent columns are added.
     */
    private BIFieldUnionRelation idParentId;

    /**
     * Log prefixes for the read, grouping and bitmap-writing progress lines.
     */
    protected static final String READ_FROM_DB = "从数据库读取完成进度";
    private static final String READ_AND_GROUP = "读取并分组完成进度";
    private static final String FINISH_BITMAP = "写入索引完成进度";

    /**
     * Version passed in by the caller; writeTableGenerateVersion stores this value plus one.
     */
    private int oldTableVersion = 0;

    private static final int MAX_ROW = 10000;

    /**
     * Clears files left in the table's temp folder before anything is written. Directories
     * themselves are kept, see deleteFolder.
     */
    public TableDataLoader(String dbName, String schema, String tableName, String dbLink, int oldTableVersion) {
        this.td = new BITableDataSource(dbName, schema, tableName, dbLink);
        this.path = CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink);
        deleteFolder(new File(path));
        this.oldTableVersion = oldTableVersion;
        writeStartLog();
    }

    protected void writeStartLog() {
        System.out.println("开始生成表：" + td.toString() + " Cube文件：");
    }

    @Override
    public void generateCube() {
        long startTime = System.currentTimeMillis();
        // Reports the start of the table with zero elapsed time and zero rows.
        BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), 0, 0);
        System.out.println("获取字段信息：");
        long start = System.currentTimeMillis();
        BITable baseTable = td.getBaseBITable();
        baseTable.getBIColumnIterator();
        fieldGroup = td.getFieldGroupRelation();
        fieldFormulaGroup = td.getFieldFormulaRelation();
        idParentId = td.getFieldUnionRelation();
        databaseColumnLength = baseTable.getBIColumnLength();
        // Total slots = database columns + field groups + formulas, plus id/parent columns when
        // present. Example: 5 db columns, 2 groups, 1 formula and 2 id/parent columns give 10
        // slots: base 0–4, groups 5–6, formula 7, id/parent 8–9.
        int columnCount = databaseColumnLength + fieldGroup.length + fieldFormulaGroup.length;
        if (idParentId != null) {
            columnCount += idParentId.getColumnLength();
        }
        columns = new BIDataColumn[columnCount];
        // Sized for every slot, but only database columns get a writer here; derived columns write
        // their own files later.
        NIOWriter[] writer = new NIOWriter[columnCount];
        groupCounts = new long[columnCount];
        // JSON text of each column descriptor in slot order, later written to main.fcube.
        List arr = new ArrayList();
        int index = 0;
        try {
            // The iteration order fixes slots 0 onward. The read loops treat slot i as source
            // column i (JDBC column i + 1), so this order must match the source's column order.
            for (Iterator iter = baseTable.getBIColumnIterator(); iter.hasNext(); ) {
                BIColumn col = (BIColumn) iter.next();
                BIDataColumn biDataColumn = new BIDataColumn(td.getDbName(), td.getSchema(), td.getTableName(), col.getColumnName(), BIDataUtils.checkColumnClassTypeFromSQL(col.getType()), col.getColumnSize());
                columns[index] = biDataColumn;
                // 列类型：3 日期，0 数值，1 字符串
                if (biDataColumn.getType() == 3) {
                    // Date values go through DateWriteMappedList, which is given the folder and
                    // the field name rather than a single file.
                    writer[index] = new DateWriteMappedList(path, columns[index].getFieldName());
                } else if (biDataColumn.getType() == 0) {
                    // Numeric raw values go to group_number_<field>.fcube; a stale file is removed
                    // first so the writer starts from empty.
                    File file = new File(path, "group_number_" + columns[index].getFieldName() + ".fcube");
                    if (file.exists()) {
                        file.delete();
                    }
                    writer[index] = new DoubleNIOWriter(file);
                } else if (biDataColumn.getType() == 1) {
                    // String raw values go to primary_<field>.fcube, sized by the column's
                    // declared size.
                    File file = new File(path, "primary_" + columns[index].getFieldName() + ".fcube");
                    if (file.exists()) {
                        file.delete();
                    }
                    writer[index] = new StringWriteMappedList(file, col.getColumnSize());
                }
                // The index advances for every source column, even when no writer was created, so
                // slots stay aligned with the source column order.
                index += 1;
                try {
                    arr.add(biDataColumn.createJSON().toString());
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            int len = fieldGroup.length;
            for (int i = 0; i < len; i++) {
                BIFieldGroupRelation bi = fieldGroup[i];
                // Field-group columns get type 5 and carry the relation's change hash code.
                BIDataColumn biDataColumn = new BIDataColumn(td.getDbName(), td.getSchema(), td.getTableName(), bi.getFieldName(), 5, bi.getColumnSize(), bi.getColumnChangedHashCode());
                columns[index + i] = biDataColumn;
                arr.add(biDataColumn.createJSON().toString());
            }
            // index now points at the first formula slot.
            index += fieldGroup.length;
            len = fieldFormulaGroup.length;
            for (int i = 0; i < len; i++) {
                BIFieldFormulaRelation bi = fieldFormulaGroup[i];
                BIDataColumn biDataColumn = new BIDataColumn(td.getDbName(), td.getSchema(), td.getTableName(), bi.getFieldName(), bi.getColumnType(), bi.getColumnSize(), bi.getColumnChangedHashCode());
                columns[index + i] = biDataColumn;
                arr.add(biDataColumn.createJSON().toString());
            }
            index += fieldFormulaGroup.length;
            if (idParentId != null) {
                // Receives the columns array with base, group and formula slots already set, so
                // this call must follow those loops. One type is used for all id/parent columns.
                int type = idParentId.getColumnType(columns);
                len = idParentId.getColumnLength();
                for (int i = 0; i < len; i++) {
                    int size = idParentId.getColumnSize(i, columns);
                    BIDataColumn biDataColumn = new BIDataColumn(td.getDbName(), td.getSchema(), td.getTableName(), idParentId.getFieldName(i), type, size, idParentId.getColumnChangedHashCode());
                    columns[index + i] = biDataColumn;
                    arr.add(biDataColumn.createJSON().toString());
                }
                index += idParentId.getColumnLength();
            }
            // The folder is created here if missing, before the first file write.
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            ListWriter.writeValueListToFile(arr, new File(pathFile, "main.fcube"));
            System.out.println("开始获取分组长度信息");
            System.out.println("获取字段信息消耗时间：" + DateUtils.timeCostFrom(start));
            // Raw values must be on disk and the row count known before indexes can be built,
            // because every index step rereads the raw files.
            long row_count = writeSimpleIndex(writer, startTime);
            writeIndexs(row_count);
            // Must run after writeIndexs, because indexing is what fills groupCounts.
            writeGroupCounts();
            writeVersionCheck();
            writeTableGenerateVersion();
        } catch (Throwable t) {
            FRContext.getLogger().error(t.getMessage(), t);
            BILogManager.getInstance().error_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), t.getClass().getName() + ":" + t.getMessage());
        }
    }

    /**
     * Each long count is narrowed to int before it is written, one entry per slot in slot order.
     */
    private void writeGroupCounts() {
        List arr = new ArrayList();
        int len = groupCounts.length;
        for (int i = 0; i < len; i++) {
            arr.add((int) groupCounts[i]);
        }
        ListWriter.writeValueListToFile(arr, new File(path, "group_length.fcube"));
    }

    /**
     * Increments the stored version and writes it as both key and value. Example: oldTableVersion
     * 3 gives the map {"4": "4"}. A second call on the same instance would bump it again.
     */
    private void writeTableGenerateVersion() {
        File f = new File(path, "version_table.fcube");
        Map map = new HashMap();
        oldTableVersion++;
        map.put(String.valueOf(oldTableVersion), String.valueOf(oldTableVersion));
        GroupWriter.writeValueListToFile(map, f);
    }

    /**
     * Writes the fixed value 27 as both key and value to version_cube.fcube. serializeIndex also
     * calls this after each serialized date index.
     */
    private void writeVersionCheck() {
        File f = new File(path, "version_cube.fcube");
        Map map = new HashMap();
        map.put(String.valueOf(27), String.valueOf(27));
        GroupWriter.writeValueListToFile(map, f);
    }

    /**
     * Uses the JDBC path for database sources and the TableData path otherwise. It then records
     * the row count as the single entry of other.fcube.
     */
    private long writeSimpleIndex(NIOWriter[] writer, long startTime) {
        System.out.println("读取数据并生成简单索引：");
        long rowCount = 0;

        if (td.isDB()) {
            rowCount = writeDBSimpleIndex(writer, startTime);
        } else {
            rowCount = writeTableDataSimpleIndex(writer, startTime);
        }

        File other = new File(path, "other.fcube");
        List tmpArr = new ArrayList();
        tmpArr.add(String.valueOf(rowCount));
        ListWriter.writeValueListToFile(tmpArr, other);
        return rowCount;
    }

    /**
     * Logs the count and the time elapsed since startTime.
     */
    protected static void writeIndexLog(String msg, int cnt, long startTime) {
        System.out.println(msg + "：" + cnt + "消耗时间:" + DateUtils.timeCostFrom(startTime));
    }

    /**
     * Rounds the percentage to two decimals and extrapolates the remaining time linearly. Example:
     * cnt 262144 of total 1000000 after 10 s gives round(2621.44)/100 = 26.21%, and about
     * 10/0.262144 − 10 ≈ 28.1 s left. cnt must be nonzero.
     */
    protected static void writeIndexLog(String msg, int cnt, long total, long startTime) {
        long time = System.currentTimeMillis() - startTime;
        System.out.println(msg + "：" + Math.round(((float) cnt / (float) total) * 10000.0f) / 100.0f + "% 预计还有" + DateUtils.miliisecondCostAsString(((long) (time / ((float) cnt) * ((float) total))) - time) + "完成");
    }

    /**
     * Reads rows until hasRow fails, so the row count is not needed up front, and returns the
     * number of rows read.
     */
    private long writeLayerTableData(LayerDBDataModel ldm, NIOWriter[] writer, long ms, long t)
            throws TableDataException {
        int line = 0;
        int length = this.databaseColumnLength;
        while (ldm.hasRow(line)) {
            for (int i = 0; i < length; i++) {
                int type = columns[i].getType();
                Object obV = ldm.getValueAt(line, i);
                Object value = null;
                // Type 3 keeps a Date, type 0 keeps a Number, and any other type becomes its
                // string; both null and Primitive.NULL become null.
                if (type == 3) {
                    value = (obV == null || obV == Primitive.NULL) ? null : (Date) obV;
                } else if (type == 0) {
                    value = (obV == null || obV == Primitive.NULL) ? null : (Number) obV;
                } else {
                    value = (obV == null || obV == Primitive.NULL) ? null : obV.toString();
                }
                // The row number is the write position, so every column file holds the same rows
                // in the same order.
                writer[i].add(line, value);
            }
            // True every 65536 rows, when the low 16 bits of the count are zero: for example after
            // rows 65536 and 131072.
            if (((line + 1) & 0xFFFF) == 0) {
                writeIndexLog(READ_FROM_DB, line + 1, ms);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - t, line + 1);
            }

            line += 1;
        }
        return line;
    }

    /**
     * Same cell conversion as writeLayerTableData, but driven by getRowCount, which it also
     * returns.
     */
    private long writeNormalTableData(DataModel dm, NIOWriter[] writer, long ms, long t)
            throws TableDataException {
        int rowCount = dm.getRowCount();
        int length = this.databaseColumnLength;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < length; j++) {
                int type = columns[j].getType();
                Object obV = dm.getValueAt(i, j);
                Object value = null;
                if (type == 3) {
                    value = (obV == null || obV == Primitive.NULL) ? null : (Date) obV;
                } else if (type == 0) {
                    value = (obV == null || obV == Primitive.NULL) ? null : (Number) obV;
                } else {
                    value = (obV == null || obV == Primitive.NULL) ? null : obV.toString();
                }
                writer[j].add(i, value);
            }
            if (((i + 1) & 0xFFFF) == 0) {
                writeIndexLog(READ_FROM_DB, i + 1, ms);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - t, i + 1);
            }
        }
        return rowCount;
    }

    /**
     * DBTableData is read through LayerDBDataModel; any other TableData builds a model with a
     * fresh Calculator. Failures are rethrown wrapped in a RuntimeException, which generateCube
     * catches.
     */
    protected long writeTableDataSimpleIndex(NIOWriter[] writer, long startTime) {
        long ms = System.currentTimeMillis();
        long rowCount = 0;
        DataModel dm = null;
        try {
            TableData data = this.td.gerServerTableData();
            if (data instanceof DBTableData) {
                dm = new LayerDBDataModel(((DBTableData) data).getDatabase(), ((DBTableData) data).getQuery());
                rowCount = writeLayerTableData((LayerDBDataModel) dm, writer, ms, startTime);
            } else {
                dm = data.createDataModel(Calculator.createCalculator());
                rowCount = writeNormalTableData(dm, writer, ms, startTime);
            }
            // Writers are saved only on success. The finally block then clears them and nulls
            // their slots either way, and releases the model.
            for (int i = 0; i < this.databaseColumnLength; i++) {
                if (writer[i] != null) {
                    writer[i].save();
                }
            }
            System.out.println("读取完成进度：100%");
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - startTime);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            int length = this.databaseColumnLength;
            for (int j = 0; j < length; j++) {
                if (writer[j] != null) {
                    writer[j].clear();
                    writer[j] = null;
                }
            }
            try {
                dm.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowCount;
    }

    /**
     * Runs select * over a forward-only, read-only cursor and converts each cell by column type,
     * writing it at row position rowCount. In finally, writers are cleared first, then the result
     * set, statement and connection are closed.
     */
    protected long writeDBSimpleIndex(NIOWriter[] writer, long startTime) {
        Connection conn = td.getConnection();
        java.sql.Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        long rowCount = 0;
        try {
            int length = this.databaseColumnLength;
            con = conn.createConnection();
            Dialect dialect = DialectFactory.generateDialect(con);
            Table tl = new Table(td.getSchema(), td.getTableName());
            // The DB link suffix is appended to the table name as quoted by the dialect.
            String sql = "select * from " + dialect.table2SQL(tl) + OracleDialect.getDBLinkValue(td.getDBLink());
            // The SQL text is re-encoded only when the connection has both charset names set.
            sql = dealWithSqlCharSet(sql, conn);
            long sqlTime = System.currentTimeMillis();
            System.out.println("开始执行sql查询:" + sql);
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // JDBC lets drivers reject a negative fetch size, so a failure here is ignored and the
            // statement keeps its default fetch size.
            try {
                // 默认打开不会占用太多内存的效率较高的FetchSize
                if (dialect instanceof OracleDialect) {
                    // Oracle statements get a fetch size of 65536 rows.
                    stmt.setFetchSize(1 << 16);
                } else {
                    //对于MYSQL等不同数据库使用不同的FetchSize
                    stmt.setFetchSize(Integer.MIN_VALUE);
                }

            } catch (Exception e) {

            }
            rs = stmt.executeQuery(sql);
            System.out.println("sql查询完毕，耗时:" + DateUtils.timeCostFrom(sqlTime));
            long ms = System.currentTimeMillis();
            // This is the same charset pair as in dealWithSqlCharSet. The flag is computed once,
            // so string cells are converted only when both names are set.
            String orignal = conn.getOriginalCharsetName();
            String newCode = conn.getNewCharsetName();
            boolean flag = StringUtils.isNotBlank(orignal) && StringUtils.isNotBlank(newCode);
            while (rs.next()) {
                for (int i = 0; i < length; i++) {
                    int type = columns[i].getType();
                    Object value = null;
                    if (type == 3) {
                        Timestamp timestamp = null;
                        try {
                            // A timestamp that fails to read becomes null rather than aborting the
                            // table.
                            timestamp = rs.getTimestamp(i + 1);
                        } catch (Exception e) {

                        }
                        value = timestamp;
                    } else if (type == 0) {
                        // getDouble returns 0 for SQL NULL, so null numbers reach the writer as
                        // 0.0 on this path.
                        double d = rs.getDouble(i + 1);
                        value = new Double(d);
                    } else {
                        String s = rs.getString(i + 1);
                        // Converted in the opposite direction to the SQL text: bytes in the
                        // original charset are read back as the new one.
                        value = flag ? dealWithValueCharSet(s, orignal, newCode) : s;
                    }
                    writer[i].add(rowCount, value);
                }
                rowCount += 1;
                // Progress is logged every 65536 rows, with the count narrowed to int for logging.
                if ((rowCount & 0xFFFF) == 0) {
                    writeIndexLog(READ_FROM_DB, (int) rowCount, ms);
                    BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - startTime, (int) rowCount);
                }
            }
            for (int i = 0; i < length; i++) {
                if (writer[i] != null) {
                    writer[i].save();
                }
            }
            System.out.println("读取完成进度：100%");
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - startTime);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            int length = this.databaseColumnLength;
            for (int j = 0; j < length; j++) {
                if (writer[j] != null) {
                    writer[j].clear();
                    writer[j] = null;
                }
            }
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(con);
        }
        return rowCount;
    }

    /**
     * Indexes each database column in slot order. length is the overall total and is used only for
     * the percentage. Example: start 0, length 10, third column prints 30%.
     */
    private void createBaseIndexMap(int start, int length, long rowCount) {
        int len = this.databaseColumnLength;
        for (int i = 0; i < len; i++) {
            createIndex(start + i, rowCount);
            System.out.println("完成：" + (int) (((float) (start + i + 1) / (float) length) * 100) + "%");
        }
    }

    /**
     * Each group column regroups the raw string file of its target database column. A target that
     * is not a database column is logged and skipped, leaving that slot without an index and with
     * a group count of 0.
     */
    private void createFieldGroupIndexMap(int start, int length, long rowCount) {
        for (int i = 0; i < fieldGroup.length; i++) {
            BIFieldGroupRelation bi = fieldGroup[i];
            String targetField = bi.getTargetFieldName();
            int index = getTargetColumnIndex(targetField);
            if (index < 0) {
                System.out.println("未找到原始列：" + targetField);
                continue;
            }
            BIDataColumn column = columns[index];
            // Reads the target's primary_ file, so the target's values are read as strings.
            File file = new File(path, "primary_" + targetField + ".fcube");
            StringReadMappedList sr = new StringReadMappedList(file, column.getColumnSize());
            createGroupStringColumnIndex(sr, start + i, bi, rowCount);
            sr.clear();
            System.out.println("完成：" + (int) (((float) (start + i + 1) / (float) length) * 100) + "%");
        }
    }

    /**
     * For each formula column, this builds the formula text and opens a reader per referenced
     * database column. It then evaluates the formula row by row into a new raw file of the
     * column's type, and indexes that file the same way a database column is indexed.
     */
    private void createFieldFormulaIndexMap(int start, int length, long rowCount) {
        for (int i = 0; i < fieldFormulaGroup.length; i++) {
            BIFormulaCalculateTarget.Block[] targets = fieldFormulaGroup[i].getCalculateExpress();
            Map reader = new HashMap();
            Map targetMap = new HashMap();
            // The formula text starts with "=", and target blocks become "$field". Example: blocks
            // [target price, "*", target qty] give "=$price*$qty", with "$price" and "$qty" mapped
            // to their slots.
            StringBuffer formula = new StringBuffer("=");
            for (BIFormulaCalculateTarget.Block t : targets) {
                if (t.isTarget()) {
                    String targetField = t.getValue();
                    int index = getTargetColumnIndex(targetField);
                    if (index < 0) {
                        System.out.println("未找到原始列：" + targetField);
                    } else {
                        // The reader map is keyed by slot number and targetMap by variable name,
                        // so a field used twice shares one reader.
                        Integer copy = new Integer(index);
                        targetMap.put("$" + targetField, copy);
                        BIDataColumn bicolumn = columns[index];
                        if (bicolumn.getType() == 1) {
                            File f = new File(path, "primary_" + bicolumn.getFieldName() + ".fcube");
                            StringReadMappedList sr = new StringReadMappedList(f, bicolumn.getColumnSize());
                            reader.put(copy, sr);
                        } else if (bicolumn.getType() == 0) {
                            File f = new File(path, "group_number_" + bicolumn.getFieldName() + ".fcube");
                            DoubleNIOReader sr = new DoubleNIOReader(f);
                            reader.put(copy, sr);
                        } else if (bicolumn.getType() == 3) {
                            DateReadMappedList sr = new DateReadMappedList(path, bicolumn.getFieldName(), rowCount);
                            reader.put(copy, sr);
                        }
                    }
                    formula.append("$" + targetField);
                } else {
                    formula.append(t.getValue());
                }
            }
            String formulaString = formula.toString();
            // One Calculator is reused for every row; getCalculatorValue overwrites each mapped
            // variable before every evaluation.
            Calculator cal = Calculator.createCalculator();
            BIDataColumn bicolumn = columns[start + i];
            NIOWriter writer = null;
            if (bicolumn.getType() == 3) {
                writer = new DateWriteMappedList(path, bicolumn.getFieldName());
                // Date formula: any result that is not a Date is stored as null.
                for (long row = 0; row < rowCount; row++) {
                    Object v = getCalculatorValue(cal, formulaString, reader, targetMap, row);
                    if (!(v instanceof Date)) {
                        v = null;
                    }
                    writer.add(row, v);
                }
            } else if (bicolumn.getType() == 0) {
                File f = new File(path, "group_number_" + bicolumn.getFieldName() + ".fcube");
                if (f.exists()) {
                    f.delete();
                }
                writer = new DoubleNIOWriter(f);
                for (long row = 0; row < rowCount; row++) {
                    Object v = getCalculatorValue(cal, formulaString, reader, targetMap, row);
                    // Number formula: any result that is not a Number is stored as null.
                    if (!(v instanceof Number)) {
                        v = null;
                    }
                    writer.add(row, v);
                }
            } else if (bicolumn.getType() == 1) {
                File f = new File(path, "primary_" + bicolumn.getFieldName() + ".fcube");
                if (f.exists()) {
                    f.delete();
                }
                writer = new StringWriteMappedList(f, bicolumn.getColumnSize());
                for (long row = 0; row < rowCount; row++) {
                    Object v = getCalculatorValue(cal, formulaString, reader, targetMap, row);
                    // String formula: any non-null result is stored through toString.
                    writer.add(row, v == null ? v : v.toString());
                }
            }
            // The file is saved before createIndex reads it back. writer stays null for other
            // types, and then no file is written here.
            if (writer != null) {
                writer.save();
                writer.clear();
            }
            // Every opened reader is cleared before the next formula is processed.
            for (Iterator it = reader.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry ent = (Map.Entry) it.next();
                NIOReader r = (NIOReader) ent.getValue();
                if (r != null) {
                    r.clear();
                }
            }
            // The index is built from the file saved just above.
            createIndex(start + i, rowCount);
            System.out.println("完成：" + (int) (((float) (start + i + 1) / (float) length) * 100) + "%");
        }
    }

    /**
     * Builds indexes in slot order, passing each section its first slot. total excludes id/parent
     * columns, so the printed percentages cover the first three sections only.
     */
    private void createIndexMap(long rowCount) {
        int len = 0;
        int total = this.databaseColumnLength + fieldGroup.length + fieldFormulaGroup.length;
        createBaseIndexMap(len, total, rowCount);
        len += this.databaseColumnLength;
        if (fieldGroup != null) {
            createFieldGroupIndexMap(len, total, rowCount);
            len += fieldGroup.length;
        }
        if (fieldFormulaGroup != null) {
            createFieldFormulaIndexMap(len, total, rowCount);
            len += fieldFormulaGroup.length;
        }
        if (idParentId != null) {
            // The relation receives groupCounts, the columns, the folder and its first slot to
            // write its own data. Each of its slots is then indexed with createIndex.
            idParentId.createIndexMap(groupCounts, rowCount, columns, path, len, total);
            int newLen = idParentId.getColumnLength();
            for (int i = 0; i < newLen; i++) {
                createIndex(len + i, rowCount);
            }
            len += newLen;
        }
    }

    /**
     * Asks BIConnectionManager whether this table's column is a primary key.
     */
    protected boolean isPrimayKey(BIDataColumn column) {
        return BIConnectionManager.getInstance().isPrimayKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink(), column.getFieldName());
    }

    /**
     * Asks BIConnectionManager whether this table's column is a foreign key.
     */
    protected boolean isForeignKey(BIDataColumn column) {
        return BIConnectionManager.getInstance().isForeignKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink(), column.getFieldName());
    }

    /**
     * String columns are always indexed, numeric columns only when they are a primary or foreign
     * key, and date columns become a serialized DateMapGenerator. Other types get no index from
     * this method.
     */
    private void createIndex(int index, long rowCount) {
        // 数值列只为PrimaryKey和ForeignKey创建索引
        BIDataColumn column = columns[index];
        // Both flags are computed up front; the primary flag also picks the bitmap class in the
        // column index methods.
        boolean isPrimay = isPrimayKey(column);
        boolean isForeign = isForeignKey(column);
        if (column.getType() == 1) {
            BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), column.getFieldName(), 0, 0);
            File file = new File(path, "primary_" + column.getFieldName() + ".fcube");
            StringReadMappedList sr = new StringReadMappedList(file, column.getColumnSize());
            createStringColumnIndex(sr, index, column, isPrimay, rowCount);
            sr.clear();
        } else if (column.getType() == 0) {
            if (isPrimay || isForeign) {
                BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), column.getFieldName(), 0, 0);
                File file = new File(path, "group_number_" + column.getFieldName() + ".fcube");
                DoubleNIOReader nr = new DoubleNIOReader(file);
                createNumberColumnIndex(nr, index, column, isPrimay, rowCount);
                nr.clear();
            }
        } else if (column.getType() == 3) {
            BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), column.getFieldName(), 0, 0);
            long start = System.currentTimeMillis();
            DateReadMappedList dr = new DateReadMappedList(path, column.getFieldName(), rowCount);
            DateMapGenerator dmg = new DateMapGenerator(dr);
            // The reader is cleared once DateMapGenerator has been built from it, before
            // serializing.
            dr.clear();
            serializeIndex(dmg, createColumnIndexPath(this.path, index));
            BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), column.getFieldName(), System.currentTimeMillis() - start);
        }
    }

    /**
     * Sets each "$field" variable to this row's value and then evaluates. An evaluation error
     * yields null, which the caller stores as a null cell.
     */
    private Object getCalculatorValue(Calculator cal, String formula, Map reader, Map targetMap, long row) {
        for (Iterator it = targetMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry ent = (Map.Entry) it.next();
            String key = (String) ent.getKey();
            Integer value = (Integer) ent.getValue();
            if (value != null) {
                cal.set(key, getRowValue(reader.get(value), value, key, row));
            }
        }
        try {
            return cal.eval(formula);
        } catch (UtilEvalError e) {
            return null;
        }
    }

    /**
     * Maps each reader's missing-value marker to null: NaN for numbers and Long.MIN_VALUE for
     * dates. A negative slot or an absent reader also gives null.
     */
    private Object getRowValue(Object reader, Integer value, String fieldName, long row) {
        if (value.intValue() < 0 || reader == null) {
            return null;
        }
        BIDataColumn bicolumn = columns[value.intValue()];
        if (bicolumn.getType() == 1) {
            return ((StringReadMappedList) reader).get(row);
        }
        if (bicolumn.getType() == 0) {
            Double d = ((DoubleNIOReader) reader).get(row);
            return Double.isNaN(d) ? null : d;
        }
        if (bicolumn.getType() == 3) {
            long l = ((DateReadMappedList) reader).getDate(row);
            return l == Long.MIN_VALUE ? null : new Date(l);
        }
        return null;
    }

    /**
     * Group names are written in iterator order to a sorted list file, whose save returns the
     * group count for this slot. That list is then reread, and CubeUtils builds the group bitmaps
     * from the target column's raw strings.
     */
    private void createGroupStringColumnIndex(StringReadMappedList sr, int column, BIFieldGroupRelation fields, long rowCount) {
        BIDataColumn bicolumn = columns[column];
        File file = new File(path, "group_" + bicolumn.getFieldName() + ".fcube");
        SortNIOWriteStringList tps = new SortNIOWriteStringList(file, rowCount, bicolumn.getColumnSize());
        Iterator it = fields.getGroupNameIterator();
        int index = 0;
        while (it.hasNext()) {
            tps.add(index++, (String) it.next());
        }
        groupCounts[column] = tps.saveAndCreateMergeValue();
        SortNIOReadStringList sns = new SortNIOReadStringList(file, groupCounts[column], bicolumn.getColumnSize());
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(this.path, column));
        CubeUtils.createGroupedGroupVauleIndexBySimpleIndex(writer, sns, fields, sr, rowCount);
        writer.clear();
        sns.clear();
    }

    /**
     * Linear search of the database slots only; it returns the first match or -1.
     */
    private int getTargetColumnIndex(String targetFieldName) {
        int len = this.databaseColumnLength;
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equals(this.columns[i].getFieldName(), targetFieldName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: path "/cube/t" and index 4 give "/cube/t" + separator + "gzip__4__index.index".
     */
    public static String createColumnIndexPath(String path, int index) {
        return new StringBuilder().append(path).append(File.separator).append("gzip__").append(index).append("__").append("index.index").toString();
    }

    /**
     * Deletes files recursively but leaves every directory in place. A missing or non-directory f
     * returns at once, because listFiles gives null.
     */
    private static void deleteFolder(File f) {
        File[] fArray = f.listFiles();
        if (fArray == null) {
            return;
        }
        int length = fArray.length;
        for (int i = 0; i < length; i++) {
            if (fArray[i].isFile()) {
                fArray[i].delete();
            } else {
                deleteFolder(fArray[i]);
            }
        }
    }

    /**
     * Groups row numbers by value in a sorted map, skipping nulls, then writes each distinct value
     * to group_<field>.fcube with one bitmap per value, both at the value's sorted position.
     * Example, with a comparator that orders "a" before "b": rows ["b","a",null,"b"] give group 0
     * "a" with rows {1}, group 1 "b" with rows {0,3}, and groupCounts 2.
     */
    private void createStringColumnIndex(StringReadMappedList sr, int column, BIDataColumn bicolumn, boolean isPrimary, long rowCount) {
        // A scratch folder is created and emptied before grouping, then emptied and removed after
        // writing.
        File mapDBPath = new File(path + File.separator + "mapdb_temp");
        mapDBPath.mkdirs();
        deleteFolder(mapDBPath);
        Map map = new TreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        long ms = System.currentTimeMillis();
        long t = ms;
        for (int i = 0; i < rowCount; i++) {
            String index = sr.get(i);
            if (index != null) {
                IntList il = (IntList) map.get(index);
                if (il == null) {
                    il = new IntList();
                    map.put(index, il);
                }
                il.add(i);
            }
            // Fires every 262144 rows (low 18 bits zero); the grouping pass reports 0–70% of the
            // column's progress.
            if (((i + 1) & 0x3FFFF) == 0) {
                writeIndexLog("[" + bicolumn.getTableName() + "." + bicolumn.getFieldName() + "]" + READ_AND_GROUP, (i + 1), rowCount, ms);
                BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), bicolumn.getFieldName(), System.currentTimeMillis() - t, Math.round(70.0f * (i + 1) / (float) rowCount));
            }
        }
        // The group count is the number of distinct non-null values.
        groupCounts[column] = map.size();
        File tmp = new File(path, "group_" + bicolumn.getFieldName() + ".fcube");
        StringWriteMappedList sw = new StringWriteMappedList(tmp, bicolumn.getColumnSize());
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(this.path, column));
        Iterator it = map.entrySet().iterator();
        int index = 0;
        long si = System.currentTimeMillis();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            sw.add(index, (String) entry.getKey());
            IntList il = (IntList) entry.getValue();
            // Primary keys use IDGroupValueIndex and other columns use LargeGroupValueIndex; both
            // are built from the group's row list and the row count.
            writer.add(index, isPrimary ? new IDGroupValueIndex(il.toArray(), rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, il.toArray()));
            index += 1;
            // The writing pass reports the remaining 70–100%.
            if ((index & 0x3FFFF) == 0) {
                writeIndexLog(FINISH_BITMAP, index, groupCounts[column], si);
                BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), bicolumn.getFieldName(), System.currentTimeMillis() - t, Math.round(30.0f * index / (float) groupCounts[column]) + 70);
            }
        }
        deleteFolder(mapDBPath);
        mapDBPath.delete();
        sw.clear();
        writer.clear();
        BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), bicolumn.getFieldName(), System.currentTimeMillis() - t);
    }

    /**
     * Runs the same two passes as createStringColumnIndex over a DoubleNIOReader. NaN cells are
     * skipped, and distinct doubles are ordered with the ascending comparable comparator.
     */
    private void createNumberColumnIndex(DoubleNIOReader sr, int column, BIDataColumn bicolumn, boolean isPrimary, long rowCount) {
        System.gc();
        File mapDBPath = new File(path + File.separator + "mapdb_temp");
        mapDBPath.mkdirs();
        deleteFolder(mapDBPath);
        Map map = new TreeMap(BIConstant.COMPARATOR.COMPARABLE.ASC);
        long ms = System.currentTimeMillis();
        long t = ms;
        for (int i = 0; i < rowCount; i++) {
            double index = sr.get(i).doubleValue();
            if (!Double.isNaN(index)) {
                IntList il = (IntList) map.get(index);
                if (il == null) {
                    il = new IntList();
                    map.put(index, il);
                }
                il.add(i);
            }
            if (((i + 1) & 0x3FFFF) == 0) {
                writeIndexLog("[" + bicolumn.getTableName() + "." + bicolumn.getFieldName() + "]" + READ_AND_GROUP, (i + 1), rowCount, ms);
                BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), bicolumn.getFieldName(), System.currentTimeMillis() - t, Math.round(70.0f * (i + 1) / (float) rowCount));
            }
        }
        groupCounts[column] = map.size();
        File tmp = new File(path, "group_" + bicolumn.getFieldName() + ".fcube");
        DoubleNIOWriter sw = new DoubleNIOWriter(tmp);
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(this.path, column));
        Iterator it = map.entrySet().iterator();
        int index = 0;
        long si = System.currentTimeMillis();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys are the boxed Doubles stored by the grouping loop, written at their sorted
            // position.
            sw.add(index, (Double) entry.getKey());
            IntList il = (IntList) entry.getValue();
            writer.add(index, isPrimary ? new IDGroupValueIndex(il.toArray(), rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, il.toArray()));
            index += 1;
            if ((index & 0x3FFFF) == 0) {
                writeIndexLog(FINISH_BITMAP, index, groupCounts[column], si);
                BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), bicolumn.getFieldName(), System.currentTimeMillis() - t, Math.round(30.0f * index / (float) groupCounts[column]) + 70);
            }
        }
        deleteFolder(mapDBPath);
        mapDBPath.delete();
        sw.clear();
        writer.clear();
        BILogManager.getInstance().info_column(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), bicolumn.getFieldName(), System.currentTimeMillis() - t);
    }

    /**
     * Writes s through an ObjectOutputStream over GZIP over the file. Closing the outermost stream
     * first lets the GZIP trailer be written. Errors while writing are logged; errors while
     * closing are ignored.
     */
    private void serializeIndex(Serializable s, String path) {
        FileOutputStream fop = null;
        ObjectOutputStream obp = null;
        GZIPOutputStream gzipop = null;
        try {
            fop = new FileOutputStream(path);
            gzipop = new GZIPOutputStream(fop);
            obp = new ObjectOutputStream(gzipop);
            obp.writeObject(s);
            // Rewrites version_cube.fcube after every successful object write.
            writeVersionCheck();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                if (obp != null) {
                    obp.flush();
                    obp.close();
                }
                if (gzipop != null) {
                    gzipop.flush();
                    gzipop.close();
                }
                if (fop != null) {
                    fop.flush();
                    fop.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Wraps createIndexMap with start and end log lines.
     */
    private void writeIndexs(long rowCount) {
        System.out.println("生成并写入位图索引：");
        createIndexMap(rowCount);
        System.out.println("位图索引生成完毕");
    }

    /**
     * Holds nothing to free; delete calls it before removing files.
     */
    public void release() {
    }

    /**
     * Re-encodes the text: bytes under the new charset name are read back under the original one.
     * The SQL is returned unchanged when either name is blank or the encoding is unsupported,
     * which is logged.
     */
    protected String dealWithSqlCharSet(String sql, Connection conn) {
        String orignal = conn.getOriginalCharsetName();
        String newCode = conn.getNewCharsetName();
        if (StringUtils.isNotBlank(orignal) && StringUtils.isNotBlank(newCode)) {
            try {
                return new String(sql.getBytes(conn.getNewCharsetName()), conn.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return sql;
    }

    /**
     * Works in the inverse direction to dealWithSqlCharSet: bytes under the original charset are
     * read as the new one. null passes through, and an unsupported encoding returns the value
     * unchanged.
     */
    protected String dealWithValueCharSet(String value, String originChar, String newChar) {
        if (value != null) {
            try {
                return new String(value.getBytes(originChar), newChar);
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * Deletes every file under path; the directories remain.
     */
    public void delete() {
        this.release();
        this.deleteFiles(new File(this.path));
    }

    /**
     * Recurses into directories and deletes only files. A directory whose listing fails is left
     * untouched.
     */
    private static void deleteFiles(File f) {
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs == null) {
                return;
            }
            for (File item : fs) {
                deleteFiles(item);
            }
        } else {
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
