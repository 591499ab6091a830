/*
 * Reads column metadata for database tables and server data sets, and maps JDBC types to
 * BIConstant class codes and then to number, date or string columns. getDBTable and
 * getServerBITable open a connection, pass a query to createTable, and close the connection in
 * finally. createTable fetches at most one row and copies each column's label, JDBC type and
 * display size. Data sets that are not database data sets are built into a data model, and each
 * column is typed from its first non-null value. Failures are logged and give null.
 */
package com.fr.bi.util;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

/**
 * 取表的列信息,判断列的类型
 */
public class BIDataUtils {

	/**
	 * 许可检查:没有许可,总是无效
	 */
	public static boolean isInvalid() {
		return true;
	}

	/**
	 * java.sql.Types的类型转为BIConstant.CLASS
	 */
	public static int checkColumnClassTypeFromSQL(int sqlType) {
		// Unlisted JDBC types, e.g. Types.VARCHAR or Types.BLOB, fall to STRING; note that REAL
		// maps to FLOAT while FLOAT maps to DOUBLE.
		switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return BIConstant.CLASS.INTEGER;
			case Types.BIGINT:
				return BIConstant.CLASS.LONG;
			case Types.DOUBLE:
			case Types.FLOAT:
				return BIConstant.CLASS.DOUBLE;
			case Types.REAL:
				return BIConstant.CLASS.FLOAT;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return BIConstant.CLASS.DECIMAL;
			case Types.DATE:
				return BIConstant.CLASS.DATE;
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return BIConstant.CLASS.TIMESTAMP;
			case Types.TIME:
			case Types.TIME_WITH_TIMEZONE:
				return BIConstant.CLASS.TIME;
			case Types.BIT:
			case Types.BOOLEAN:
				return BIConstant.CLASS.BOOLEAN;
			default:
				return BIConstant.CLASS.STRING;
		}
	}

	/**
	 * BIConstant.CLASS转为列的类型BIConstant.COLUMN:数值,字符串,日期
	 */
	public static int checkColumnTypeFromClass(int classType) {
		// Anything not numeric or temporal, BOOLEAN included, is reported as a string column.
		switch (classType) {
			case BIConstant.CLASS.INTEGER:
			case BIConstant.CLASS.LONG:
			case BIConstant.CLASS.DOUBLE:
			case BIConstant.CLASS.FLOAT:
			case BIConstant.CLASS.DECIMAL:
				return BIConstant.COLUMN.NUMBER;
			case BIConstant.CLASS.DATE:
			case BIConstant.CLASS.TIMESTAMP:
			case BIConstant.CLASS.TIME:
				return BIConstant.COLUMN.DATE;
			default:
				return BIConstant.COLUMN.STRING;
		}
	}

	/**
	 * 数据库表的列,顺序同select *;连接或表不存在时为null
	 */
	public static BITable getDBTable(String dbName, String schema, String tableName, String dbLink) {
		// An unknown data source name gives null before any connection is opened.
		Connection conn = DatasourceManager.getInstance().getConnection(dbName);
		if (conn == null) {
			return null;
		}
		java.sql.Connection con = null;
		try {
			con = conn.createConnection();
			// The dialect renders the schema-qualified table name for this database, and the
			// Oracle db-link value is appended after it.
			String sql = "select * from " + DialectFactory.generateDialect(con).table2SQL(new Table(schema, tableName))
					+ OracleDialect.getDBLinkValue(dbLink);
			return createTable(tableName, con, sql);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			// Runs on success, on exception and after the return value is computed, so the JDBC
			// connection is closed in each case.
			DBUtils.closeConnection(con);
		}
	}

	/**
	 * 服务器数据集的列;数据库数据集用查询结果的类型,其它的看第一个非空值
	 */
	public static BITable getServerBITable(String tableName) {
		TableData td = DatasourceManager.getInstance().getTableData(tableName);
		if (td == null) {
			return null;
		}
		// Database data sets are typed from their query's result metadata rather than by sampling
		// values.
		if (td instanceof DBTableData) {
			java.sql.Connection con = null;
			try {
				con = ((DBTableData) td).getDatabase().createConnection();
				return createTable(tableName, con, ((DBTableData) td).getQuery());
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			} finally {
				DBUtils.closeConnection(con);
			}
		}
		try {
			DataModel dm = td.createDataModel(Calculator.createCalculator());
			BITable table = new BITable(tableName);
			for (int col = 0, count = dm.getColumnCount(); col < count; col++) {
				// A column whose values are all null, or a data set with no rows, keeps VARCHAR.
				int type = Types.VARCHAR;
				for (int row = 0, rows = dm.getRowCount(); row < rows; row++) {
					Object v = dm.getValueAt(row, col);
					if (v instanceof Number) {
						type = Types.DOUBLE;
					} else if (v instanceof Date) {
						type = Types.TIMESTAMP;
					}
					// The first non-null value decides: a Number gives DOUBLE, a Date TIMESTAMP,
					// anything else VARCHAR; e.g. null, 3, "x" gives DOUBLE.
					if (v != null) {
						break;
					}
				}
				// Display size is 0 because sampled values carry none.
				table.addColumn(new BIColumn(dm.getColumnName(col), type, 0));
			}
			dm.release();
			return table;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	private static BITable createTable(String tableName, java.sql.Connection con, String sql) throws Exception {
		Statement stmt = con.createStatement();
		try {
			// Only the metadata is needed, so the driver is asked for at most one row.
			stmt.setMaxRows(1);
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			BITable table = new BITable(tableName);
			// JDBC metadata indexes start at 1, hence 1 to count inclusive.
			for (int i = 1, count = meta.getColumnCount(); i <= count; i++) {
				table.addColumn(new BIColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getColumnDisplaySize(i)));
			}
			rs.close();
			return table;
		} finally {
			// The statement closes even if the query throws; the exception still reaches the
			// callers, which log it and return null.
			DBUtils.closeStatement(stmt);
		}
	}
}
