/*
 * Derives a set of new string columns, one per level, from one or more source columns of a table,
 * and writes each level's values into its own cube file. parseBase and baseJson read and write the
 * JSON settings that all subclasses share. Subclasses supply asJsonObject and createLevels, and
 * they override getSourceFields and prepare when they need more columns or a pass over the whole
 * table. createIndexMap drives the work: it loads every source column into memory, calls prepare
 * once with all of them, then calls createLevels row by row and writes level i of each row to the
 * file for unionNames[i]. The order of unionNames therefore fixes the level order.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.File;

/**
 * 层级字段:由表中的字段拆出逐级的若干新字符串字段,第0级是最上层
 */
public abstract class BIFieldUnionRelation extends BIAbstractTableDefine {

	private static final long serialVersionUID = 5452935787587059934L;
	protected String fieldName;
	protected String[] unionNames = new String[0];

	protected void parseBase(JSONObject jo) throws Exception {
		setDbName(jo.optString("connection_name", null));
		setSchema(jo.optString("schema_name", null));
		setTableName(jo.optString("table_name", null));
		setDBLink(jo.optString("dbLink", null));
		fieldName = jo.optString("field_name", null);
		JSONArray ja = jo.optJSONArray("union_names");
		// When union_names is missing there are zero levels, so createIndexMap opens no writers
		// and writes nothing.
		unionNames = new String[ja == null ? 0 : ja.length()];
		for (int i = 0; i < unionNames.length; i++) {
			unionNames[i] = ja.getString(i);
		}
	}

	protected JSONObject baseJson() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("connection_name", getDbName());
		jo.put("schema_name", getSchema());
		jo.put("table_name", getTableName());
		jo.put("dbLink", getDBLink());
		jo.put("field_name", fieldName);
		jo.put("union_names", new JSONArray(unionNames));
		return jo;
	}

	public abstract JSONObject asJsonObject() throws Exception;

	/**
	 * 一行的逐级值,values是这一行所用字段的值
	 */
	protected abstract String[] createLevels(String[] values, long row);

	/**
	 * 所用的字段,第一个是fieldName
	 */
	protected String[] getSourceFields() {
		return new String[]{fieldName};
	}

	/**
	 * 读完所有行后再算层级的,在这里先看一遍所有行
	 */
	protected void prepare(String[][] values) {
	}

	public int getColumnLength() {
		return unionNames.length;
	}

	public String getFieldName(int i) {
		return unionNames[i];
	}

	public int getColumnType(BIDataColumn[] columns) {
		return BIConstant.CLASS.STRING;
	}

	/**
	 * The index i is ignored: every level gets the declared size of the fieldName column, or 0
	 * when that column is not among columns.
	 */
	public int getColumnSize(int i, BIDataColumn[] columns) {
		BIDataColumn source = findColumn(columns, fieldName);
		return source == null ? 0 : source.getColumnSize();
	}

	public int getColumnChangedHashCode() {
		// Any change to a serialized setting changes this hash; a serialization failure gives 0.
		try {
			return asJsonObject().toString().hashCode();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 写出各级字段的值文件(primary_字段名.fcube),之后由表的生成器给它们建索引
	 */
	public void createIndexMap(long[] groupCounts, long rowCount, BIDataColumn[] columns, String path, int offset, int total) {
		String[] sources = getSourceFields();
		// Whole columns are held in memory, and rowCount is cast to int, so the row count must fit
		// in an int.
		String[][] values = new String[sources.length][(int) rowCount];
		for (int s = 0; s < sources.length; s++) {
			BIDataColumn column = findColumn(columns, sources[s]);
			// A source column that is not found leaves its values all null, so createLevels
			// receives null in that position for every row.
			if (column == null) {
				continue;
			}
			if (column.getType() == BIConstant.COLUMN.NUMBER) {
				DoubleNIOReader reader = new DoubleNIOReader(new File(path, "group_number_" + sources[s] + ".fcube"));
				for (int row = 0; row < rowCount; row++) {
					Double d = reader.get(row);
					// NaN becomes null, and whole numbers are written without a fraction: 12.0
					// gives "12", while 12.5 gives "12.5".
					values[s][row] = d.isNaN() ? null : (d == Math.rint(d) ? String.valueOf(d.longValue()) : d.toString());
				}
				reader.clear();
			} else {
				StringReadMappedList reader = new StringReadMappedList(new File(path, "primary_" + sources[s] + ".fcube"), column.getColumnSize());
				for (int row = 0; row < rowCount; row++) {
					values[s][row] = reader.get(row);
				}
				reader.clear();
			}
		}
		// prepare runs after every source column is loaded and before the first createLevels call,
		// so a subclass can build lookups over all rows.
		prepare(values);
		StringWriteMappedList[] writers = new StringWriteMappedList[unionNames.length];
		for (int i = 0; i < writers.length; i++) {
			File file = new File(path, "primary_" + unionNames[i] + ".fcube");
			// The old file is deleted first so that content from an earlier build cannot remain
			// behind the new values.
			file.delete();
			writers[i] = new StringWriteMappedList(file, getColumnSize(i, columns));
		}
		// This one array is reused for every row, so createLevels must not keep a reference to it.
		String[] rowValues = new String[sources.length];
		for (int row = 0; row < rowCount; row++) {
			for (int s = 0; s < sources.length; s++) {
				rowValues[s] = values[s][row];
			}
			String[] levels = createLevels(rowValues, row);
			for (int i = 0; i < writers.length; i++) {
				// Levels beyond the end of the returned array are written as null, so createLevels
				// may return a shorter array.
				writers[i].add(row, i < levels.length ? levels[i] : null);
			}
		}
		for (StringWriteMappedList writer : writers) {
			writer.clear();
		}
	}

	/**
	 * Matches by exact, case-sensitive name, skips null entries, and never matches a null name.
	 */
	private static BIDataColumn findColumn(BIDataColumn[] columns, String name) {
		for (BIDataColumn column : columns) {
			if (column != null && name != null && name.equals(column.getFieldName())) {
				return column;
			}
		}
		return null;
	}
}
