/*
 * Builds a table's cube column files incrementally: it copies the column files of the previously
 * built index into the new path, then appends rows from the source starting at the old row count.
 * The constructor looks up that old index. writeTableDataSimpleIndex and writeDBSimpleIndex each
 * first call loadOldValue, which copies the files, restores date max/min values and releases the
 * old index. They then read the source and add each value to the matching per-column NIOWriter at
 * its absolute row slot, logging progress every 65536 rows. Writers are saved after the last row
 * and cleared and nulled in the finally block, and failures are rethrown as RuntimeException.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.TableData;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.log.BILogManager;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * 根据表信息加载表索引
 *
 */
public class TableDataIncreaseLoader extends TableDataLoader {


    /**
     * Index of the previously built table. Its row count is the first slot that new rows are
     * written to, and its current path is where loadOldValue copies the existing column files
     * from.
     */
    protected BITableIndex old_ti;

    /**
     * Looks up the previous index with the same database, schema, table and link keys. Both write
     * methods depend on it for their starting row.
     */
    public TableDataIncreaseLoader(String dbName, String schema, String tableName, String dbLink, int splitNo) {
        super(dbName, schema, tableName, dbLink, splitNo);
        old_ti = CubeIndexLoader.getInstance().getTableIndex(dbName, schema, tableName, dbLink);

    }

    protected void writeStartLog() {
        System.out.println("开始增量生成表：" + td.toString() + " Cube文件：");
    }

    /**
     * Reads through the full, unlimited query but starts the row index at the old row count, so
     * rows already in the copied files are skipped. For example, with 100 old rows and a model
     * holding rows 0..149, param runs 100..149 and 150 is returned.
     */
    private long writeLayerTableData(LayerDBDataModel dbDataModel, NIOWriter[] creaters, long startTime, long tableStartTime) throws TableDataException {
        long rowCount = 0;
        int rowcountIgnoreNull = (int) old_ti.getRowCount();
        final int dbColumnLength = databaseColumnLength;
        int param = rowcountIgnoreNull;
        for (; dbDataModel.hasRow(param); param++) {
            for (int col = 0; col < dbColumnLength; col++) {
                int type = columns[col].getType();
                Object obj = dbDataModel.getValueAt(param, col);
                Object obj2 = null;
                // Type 3 values are cast to Date and type 0 values to Number; every other type is
                // stored as its string form. Both null and Primitive.NULL become null, and a value
                // of the wrong class fails the cast and ends the build.
                if (type == 3) {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : (Date) obj);
                } else if (type == 0) {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : (Number) obj);
                } else {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : obj.toString());
                }
                creaters[col].add(param, obj2);
            }
            // Logs when param + 1 is a multiple of 65536, e.g. at param 65535, where 65536 &
            // 0xFFFF is 0.
            if (((param + 1) & 0xFFFF) == 0) {
                writeIndexLog("从数据库读取完成进度", (param + 1), startTime);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), (System.currentTimeMillis() - tableStartTime), (param + 1));
            }
        }
        // After the loop, param is the first index with no row, which is the total row count
        // including the old rows.
        rowCount = param;
        return rowCount;
    }

    /**
     * Used when the query was limited to the new rows only: model row 0 is the first new row. With
     * 100 old rows and 50 returned rows, values go to slots 100..149 and 150 is returned.
     */
    private long writeIncreaseLayerTableData(LayerDBDataModel dbDataModel, NIOWriter[] creaters, long startTime, long tableStartTime) throws TableDataException {
        long rowCount = 0;
        int rowcountIgnoreNull = (int) old_ti.getRowCount();
        int param = 0;
        final int dbColumnLength = databaseColumnLength;
        for (; dbDataModel.hasRow(param); param++) {
            for (int col = 0; col < dbColumnLength; col++) {
                int type = columns[col].getType();
                Object obj = dbDataModel.getValueAt(param, col);
                Object obj2 = null;
                if (type == 3) {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : (Date) obj);
                } else if (type == 0) {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : (Number) obj);
                } else {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : obj.toString());
                }
                // The offset by the old row count keeps the new values after those copied by
                // loadOldValue.
                creaters[col].add(param + rowcountIgnoreNull, obj2);
            }
            if (((param + rowcountIgnoreNull + 1) & 0xFFFF) == 0) {
                writeIndexLog("从数据库读取完成进度", (param + rowcountIgnoreNull + 1), startTime);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), (System.currentTimeMillis() - tableStartTime), (param + rowcountIgnoreNull + 1));
            }
        }
        rowCount = param + rowcountIgnoreNull;
        return rowCount;
    }

    /**
     * Reads a data model for table data that is not a database table, skipping the first
     * old-row-count rows. If the model has no more rows than the old index, the loop does not run.
     */
    private long writeNormalTableData(DataModel dm, NIOWriter[] creaters, long startTime, long tableStartTime) throws TableDataException {
        int rowCount = dm.getRowCount();
        final int dbColumnLength = databaseColumnLength;
        for (int param = (int) old_ti.getRowCount(); param < rowCount; param++) {
            for (int col = 0; col < dbColumnLength; col++) {
                int type = columns[col].getType();
                Object obj = dm.getValueAt(param, col);
                Object obj2 = null;
                if (type == 3) {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : (Date) obj);
                } else if (type == 0) {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : (Number) obj);
                } else {
                    obj2 = (obj == null || obj == Primitive.NULL ? null : obj.toString());
                }
                creaters[col].add(param, obj2);
            }
            if (((param + 1) & 0xFFFF) == 0) {
                writeIndexLog("从数据库读取完成进度", (param + 1), startTime);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), (System.currentTimeMillis() - tableStartTime), (param + 1));
            }
        }
        // Returns the model's full row count, not only the number of rows appended.
        return rowCount;
    }

    /**
     * Chooses among three read paths. A limited database query reads only the new rows, and the
     * full database query skips the old rows. A generic data model is used when the table data is
     * not a DBTableData.
     */
    protected long writeTableDataSimpleIndex(NIOWriter[] creaters, long startTime) {
        // Runs before the try block, so a copy failure propagates unwrapped and before any timing
        // or reading starts.
        loadOldValue(creaters);
        long tableStartTime = System.currentTimeMillis();
        DataModel dm = null;
        long rowCount = 0;
        try {
            final int dbColumnLength = databaseColumnLength;
            final TableData tableData = DatasourceManager.getInstance().getTableData(td.getTableName());
            if (tableData instanceof DBTableData) {
                Connection database = ((DBTableData) tableData).getDatabase();
                java.sql.Connection con = null;
                Statement statement = null;
                ResultSet resultSet = null;
                String query = null;
                try {
                    // This connection is only used to pick a dialect and build the limit SQL, and
                    // it is closed in the finally block before any rows are read.
                    con = database.createConnection();
                    Dialect dialect = DialectFactory.generateDialect(con);
                    // The local String array of field names shadows the field columns, which is
                    // why the loop reads this.columns.
                    String[] columns = new String[this.databaseColumnLength];
                    for (int i = 0; i < this.databaseColumnLength; i++) {
                        columns[i] = this.columns[i].getFieldName();
                    }
                    // The old row count is handed to the dialect so the generated SQL returns only
                    // the rows after it. Any failure here leaves query null.
                    query = dialect.createLimitSQL(((DBTableData) tableData).getQuery(), columns, old_ti.getRowCount());
                } catch (Throwable ignored) {
                    // no limit query available, fall back to reading the full query below
                } finally {
                    DBUtils.closeConnection(con);
                }
                // A non-null query means the limited SQL was built, so row 0 of its result maps to
                // the first new slot. Otherwise the full query is read and the old rows are
                // skipped by index.
                if (query != null) {
                    dm = new LayerDBDataModel(database, query);
                    // The times are passed in the opposite order to the helper's parameter names.
                    // Progress logs are therefore measured from this method's start, and table
                    // logs from the caller's startTime.
                    rowCount = writeIncreaseLayerTableData((LayerDBDataModel) dm, creaters, tableStartTime, startTime);
                } else {
                    dm = new LayerDBDataModel(database, ((DBTableData) tableData).getQuery());
                    rowCount = writeLayerTableData((LayerDBDataModel) dm, creaters, tableStartTime, startTime);
                }

            } else {
                // The data model is built with a new Calculator.
                dm = tableData.createDataModel(Calculator.createCalculator());
                rowCount = writeNormalTableData(dm, creaters, tableStartTime, startTime);
            }

            // Writers are saved only after every row has been added, so a failure during reading
            // leaves nothing saved.
            for (int col = 0; col < dbColumnLength; col++) {
                if (creaters[col] != null) {
                    creaters[col].save();
                }
            }
            System.out.println("读取完成进度：" + 100 + "%");
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), (System.currentTimeMillis() - startTime));

        } catch (Throwable ignored) {
            // Checked exceptions from the data source are wrapped so the method needs no throws
            // clause.
            throw new RuntimeException(ignored);
        } finally {
            // Clears each writer and nulls its slot in the caller's array, so the array cannot be
            // reused after this call returns.
            final int dbColumnLength = databaseColumnLength;
            for (int col = 0; col < dbColumnLength; col++) {
                if (creaters[col] != null) {
                    creaters[col].clear();
                    creaters[col] = null;
                }
            }
            try {
                // A failure here is only printed, so it cannot replace an exception already thrown
                // from the try block.
                dm.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowCount;
    }

    /**
     * Reads new rows straight from the table through a dialect-specific limited statement. The
     * values are written from the old row count onward, and the connection, statement and result
     * set are closed at the end.
     */
    protected long writeDBSimpleIndex(NIOWriter[] creaters, long startTime) {
        loadOldValue(creaters);
        Connection con = DatasourceManager.getInstance().getConnection(td.getDbName());
        java.sql.Connection rrcon = null;
        Statement statement = null;
        ResultSet resultSet = null;
        long rowCount = 0;
        long currentTime = 0;
        try {
            final int dbColumnLength = databaseColumnLength;
            int param = (int) old_ti.getRowCount();
            rrcon = con.createConnection();
            Dialect dialect = DialectFactory.generateDialect(rrcon);
            currentTime = System.currentTimeMillis();
            System.out.println("开始执行sql查询:");
            statement = dialect.createLimitUseStatement(rrcon);
            String[] columns = new String[this.databaseColumnLength];
            for (int i = 0; i < this.databaseColumnLength; i++) {
                columns[i] = this.columns[i].getFieldName();
            }
            // The old row count is passed so the dialect can limit the result set to the rows
            // after it.
            resultSet = dialect.createLimitResultSet(con, rrcon, statement, columns, td.getSchema(), td.getTableName(), td.getDBLink(), old_ti.getRowCount());
            System.out.println("sql查询完毕，耗时:" + DateUtils.timeCostFrom(currentTime));
            long s_currentTime = System.currentTimeMillis();
            String oringinalCharset = con.getOriginalCharsetName();
            String newCharset = con.getNewCharsetName();
            // Conversion through dealWithValueCharSet happens only when both the original and the
            // new charset names are set.
            boolean needCharSet = StringUtils.isNotBlank(oringinalCharset) && StringUtils.isNotBlank(newCharset);
            while (resultSet.next()) {
                for (int col = 0; col < dbColumnLength; col++) {
                    int type = this.columns[col].getType();
                    Object obj = null;
                    if (type == 3) {
                        try {
                            // A timestamp that cannot be read is left as null instead of stopping
                            // the build.
                            obj = resultSet.getTimestamp(col + 1);
                        } catch (Exception ignored) {

                        }
                    } else if (type == 0) {
                        // By JDBC rules getDouble returns 0 for SQL NULL, so on this path null
                        // numbers are stored as 0.0 rather than null.
                        double temp = resultSet.getDouble(col + 1);
                        obj = new Double(temp);
                    } else {
                        String tempStr = resultSet.getString(col + 1);

                        obj = needCharSet ? dealWithValueCharSet(tempStr, oringinalCharset, newCharset) : tempStr;
                    }
                    creaters[col].add(param, obj);
                }
                // Incremented before the check, so param is the count of rows written so far. The
                // log fires at 65536, 131072 and so on.
                param++;
                if (((param) & 0xFFFF) == 0) {
                    writeIndexLog("从数据库读取完成进度", (param), s_currentTime);
                    //记录日志
                    BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), (System.currentTimeMillis() - startTime), param);
                }
            }
            // param started at the old row count, so rowCount includes both the old and the new
            // rows.
            rowCount = param;
            for (int col = 0; col < dbColumnLength; col++) {
                if (creaters[col] != null) {
                    creaters[col].save();
                }
            }
            System.out.println("读取完成进度：" + 100 + "%");
            //记录日志
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), (System.currentTimeMillis() - startTime));
        } catch (Throwable ignored) {
            throw new RuntimeException(ignored);
        } finally {
            final int dbColumnLength = databaseColumnLength;
            for (int col = 0; col < dbColumnLength; col++) {
                if (creaters[col] != null) {
                    creaters[col].clear();
                    creaters[col] = null;
                }
            }
            // Resources are closed in the reverse order they were opened.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(rrcon);
        }
        return rowCount;
    }

    /**
     * Copies every writer's existing files from the old index directory into this loader's path,
     * creating the path if needed. Only file names are taken from the writers. For date writers it
     * also restores max and min from the second file, then releases the old index.
     */
    protected void loadOldValue(NIOWriter[] creaters) {
        File oldPath = new File(((TableIndex) old_ti).getCurrentPath());
        File newPath = new File(this.path);
        if (!newPath.exists()) {
            newPath.mkdirs();
        }
        for (NIOWriter writer : creaters) {
            File file = writer.getBaseFile();
            if (writer instanceof DateWriteMappedList) {
                copyFile(((DateWriteMappedList) writer).getValueBaseFile().getName(), oldPath, newPath);
                File dateFile = ((DateWriteMappedList) writer).getOtherValueBaseFile();
                copyFile(dateFile.getName(), oldPath, newPath);
                // The first line is parsed as max and the second as min.
                List<String> maxAndMin = CubeUtils.readFileByLines(dateFile);
                // With fewer than two lines, the writer's max and min are left unchanged.
                if (maxAndMin.size() > 1) {
                    long max = Long.parseLong(maxAndMin.get(0));
                    long min = Long.parseLong(maxAndMin.get(1));
                    ((DateWriteMappedList) writer).setMaxMin(max, min);
                }
            } else {
                copyFile(file.getName(), oldPath, newPath);
            }
        }
        // Released once the files are copied. release() calls it again whenever old_ti is not
        // null.
        old_ti.release();
    }

    /**
     * Copies a column file and its numbered parts: name, then name_1, name_2 and so on, stopping
     * at the first index that does not exist. A failed copy is printed and rethrown unchecked, so
     * no rows are appended after a missing part.
     */
    private void copyFile(String name, File oldPath, File newPath) {
        int i = 0;
        File multiFile = new File(oldPath, name);
        while (multiFile.exists()) {

            try {
                // Each part keeps its file name in the new directory.
                CubeUtils.copyTo(multiFile, new File(newPath, multiFile.getName()));
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            i++;
            multiFile = new File(oldPath, name + "_" + i);
        }
    }


    /**
     * Releases the parent's resources and then the old index.
     */
    @Override
    public void release() {
        super.release();
        if (old_ti != null) {
            old_ti.release();
        }
    }
}
