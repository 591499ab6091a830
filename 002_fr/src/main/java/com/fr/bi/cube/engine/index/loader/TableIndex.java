/*
 * Serves one cube table from files under its directory. Column definitions, row count, table
 * version and per-column group counts are read from small text files. Per-column value readers and
 * group indexes are memory-mapped on first use and cached in concurrent maps. Indexes that follow
 * a chain of table relations are loaded, or built and written under "linkedindex" with version
 * files. The class also builds per-row bitmaps for null values, value groups and formula filters,
 * and computes max, min, sum and distinct count over a row set. release() drops every mapping and
 * cache so they reload on the next request.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableRelation.BITableField;
import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.exception.CubeGenerateException;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.group.NumberGroup.GroupInfo;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget.Block;
import com.fr.bi.report.data.target.filter.FormulaFilter;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TableIndex extends BIAbstractTableIndex {

	/**
	 * Row-indexed state below is kept in parallel arrays with one slot per column, so column i's
	 * readers always sit at index i in each array.
	 */
	private static final long serialVersionUID = -3167787999944421678L;
	/**
	 * Directory holding this table's cube files; every reader and metadata file is resolved
	 * against it.
	 */
	protected String path;

	public static final String indexName = "index.index";

	/**
	 * Per-column double readers, filled only for type 0 columns by loadIndexs and emptied by
	 * release.
	 */
	private DoubleNIOReader[] mappList;
	private StringReadMappedList[] stringMappList;
	/**
	 * Sorted distinct values per column; ensure and ensureLinkedIndex pair them with a
	 * GroupValueIndexArrayReader to form a value-to-rows map.
	 */
	private SortNIOReadStringList[] stringGroup;
	private SortNIOReadDoubleList[] numberGroup;
	private DateReadMappedList[] dateMappList;

	/**
	 * Caches bitmaps per (group, column, relations) key; a null group marks the null-value index,
	 * and empty relations mark the bitmap over this table's own rows.
	 */
	private Map<NumberFieldKey, GroupValueIndex> numberIndexMap = new ConcurrentHashMap<NumberFieldKey, GroupValueIndex>();
	private Map<FormulaFilter, GroupValueIndex> formulaIndexMap = new ConcurrentHashMap<FormulaFilter, GroupValueIndex>();
	/**
	 * Column index to the object from deSerializeIndex, filled by ensure under a lock on this map.
	 */
	private Map<Integer, Object> indexMap = new ConcurrentHashMap<Integer, Object>();

	/**
	 * Linked indexes keyed by "<link path under the temp directory>_<column>", shared by
	 * ensureIDLinkedIndex and ensureLinkedIndex.
	 */
	private Map<String, Object> linkedTableMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Both paths are transient and computed lazily from the table key, so a deserialized instance
	 * rebuilds them on first use.
	 */
	private transient String oldPath;
	private transient String tempPath;

	/**
	 * Column 3 gives "column_3_index.index"; the same name is used when writing and reading linked
	 * index files.
	 */
	public static String createLinkedIndexFileName(int column_index) {

		return "column_" + column_index + "_" + "index.index";
	}

	/**
	 * Computes the table's regular cube directory once and reuses it; used as the fallback
	 * location when a linked index is absent from the temp directory.
	 */
	private String getOldPath() {

		if (oldPath == null) {
			oldPath = CubeUtils.createTablePath(getTableKey().getDbName(), getTableKey().getSchema(),
					getTableKey().getTableName(), getTableKey().getDBLink());
		}
		return oldPath;
	}

	/**
	 * Computes the table's temp cube directory once; linked indexes are looked up here first and
	 * it also forms the cache key in linkedTableMap.
	 */
	private String getTempPath() {

		if (tempPath == null) {
			tempPath = CubeUtils.createTableTempPath(getTableKey().getDbName(), getTableKey().getSchema(),
					getTableKey().getTableName(), getTableKey().getDBLink());
		}
		return tempPath;
	}

	/**
	 * Uses the standard table directory computed from the four identity parts.
	 */
	public TableIndex(String dbName, String schema, String tableName, String dbLink) {

		this(CubeUtils.createTablePath(dbName, schema, tableName, dbLink), dbName, schema, tableName, dbLink);
	}

	public String getCurrentPath() {

		return path;
	}

	/**
	 * loadValus runs first so the column array is known; every per-column array is then sized to
	 * getColumn().length, so the column count must not change later without resizing them.
	 */
	public TableIndex(String path, String dbName, String schema, String tableName, String dbLink) {

		super(dbName, schema, tableName, dbLink);
		this.path = path;
		loadValus();

		mappList = new DoubleNIOReader[getColumn().length];
		stringMappList = new StringReadMappedList[getColumn().length];
		stringGroup = new SortNIOReadStringList[getColumn().length];
		numberGroup = new SortNIOReadDoubleList[getColumn().length];
		dateMappList = new DateReadMappedList[getColumn().length];
	}

	/**
	 * Re-reads group_length.fcube on every call, one integer per line in column order. A missing
	 * file gives null and all counts stay 0; the file must not have more lines than there are
	 * columns, or the array index overflows.
	 */
	@Override
	public int[] getGroupCount() {

		List list = CubeUtils.readFileByLines(new File(path, "group_length.fcube"));
		int[] count = new int[getColumn().length];
		if(list != null) {
			int listSize = list.size();
			for (int i = 0;i < listSize; i++) {
				count[i] = Integer.parseInt((String) list.get(i));
			}
		}
		return count;
	}

	@Override
	protected void loadGroupCount() {

		setGroupCount(getGroupCount());
	}

	/**
	 * Maps a bitmap over this table's rows onto the rows of the last relation's foreign table.
	 * Null relations give null and an empty chain returns the input unchanged. Otherwise the
	 * primary key column's linked collection is fetched and CubeUtils.getConnectionIndex
	 * translates the rows; a null translation becomes an all-empty bitmap sized to the foreign
	 * table's row count, so callers never get null for a non-empty chain.
	 */
	private GroupValueIndex createLinkedGroupValueIndex(BITableRelation[] relations, GroupValueIndex index) {

		if(relations == null) {
			return null;
		}
		if(relations.length == 0) {
			return index;
		}
		BIAbstractFieldDefine primaryKey = relations[0].getPrimaryKey();
		BITableField foreignKey = relations[relations.length - 1].getForeignKey();
		int primary_column_index = getColumnIndex(primaryKey.getFieldName());
		int version = CubeUtils.createRelationVersionValue(CubeIndexLoader.getInstance(), relations);
		CubeCollectionGetter collection = (CubeCollectionGetter) ensureIDLinkedIndex(CubeIndexLoader.getInstance(),
				relations, primary_column_index, version);
		GroupValueIndex connectionIndex = CubeUtils.getConnectionIndex(index, this, primary_column_index, collection,
				CubeIndexLoader.getInstance().getTableIndex(foreignKey).getRowCount());
		if (connectionIndex == null) {
			connectionIndex = LargeGroupValueIndex
					.createAllEmptyIndex(CubeIndexLoader.getInstance().getTableIndex(foreignKey).getRowCount());
		}
		return connectionIndex;
	}

	/**
	 * 创建in use后的linkedIndex
	 *
	 * @param loader
	 * @param column_field
	 * @param directory
	 * @param rowCount
	 */
	public void createInUseLinkedIndexMap(CubeTILoader loader, ColumnFieldKey column_field, File directory, long rowCount) {

		// Builds and writes the linked index for one field along a relation chain, using the
		// primary key's linked collection to translate each group of this column into foreign
		// rows.
		BITableRelation[] relations = column_field.getRelations();
		int newVersion = CubeUtils.createRelationVersionValue(loader, relations);

		// The target table is the foreign key of the last relation, while the primary key comes
		// from the first relation.
		BITableKey foreignKey = relations[relations.length - 1].getForeignKey().createKey();
		int foreign_column_index;
		BIAbstractFieldDefine primaryKey = relations[0].getPrimaryKey();
		int primary_column_index = getColumnIndex(primaryKey.getFieldName());
		if (!directory.exists()) {
			directory.mkdirs();
		}
		foreign_column_index = getColumnIndex(column_field.getFieldName());
		BIDataColumn column = getColumn()[foreign_column_index];
		long startTime = System.currentTimeMillis();
		// The primary key's linked collection is made sure first, because every group translation
		// below depends on it.
		CubeCollectionGetter collection = (CubeCollectionGetter) ensureIDLinkedIndex(loader, relations,
				primary_column_index, newVersion);
		// When the field is the primary key itself, the call above already produced its link, so
		// nothing more is written, not even version files.
		if( ComparatorUtils.equals(primaryKey.getFieldName(),column_field.getFieldName())) {
			return;
		}
		System.out
				.println("开始生成字段:" + column_field.toString() + "至表：" + foreignKey.getDbName()
				+ "."
				+ foreignKey.getSchema() + "." + foreignKey.getTableName() + "关联索引");
		BILogManager.getInstance().info_relation(column_field, 0l, 0);
		// Types 0 and 1 go through a group array reader; type 3 goes through the serialized
		// DateMapGenerator; any other type writes no index but still writes the version files.
		if (column.getType() == 1 || column.getType() == 0) {
			GroupValueIndexArrayReader reader = (GroupValueIndexArrayReader) deSerializeIndex(foreign_column_index);

			File file = new File(directory, createLinkedIndexFileName(foreign_column_index));
			GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(file.getAbsolutePath());
			// Group i of the reader is written as group i of the linked file, so both files keep
			// the same group order.
			int readSize = reader.size();
			for (int i = 0; i < readSize; i++) {
				GroupValueIndex index = reader.get(i);
				GroupValueIndex connectionIndex = CubeUtils.getConnectionIndex(index, this, primary_column_index,
						collection, rowCount);

				if (connectionIndex == null) {
					connectionIndex = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
				}
				writer.add(i, connectionIndex);
				// 0x1FFF is 8191, so progress is logged after every 8192 groups (i + 1 = 8192,
				// 16384, ...).
				if(((i + 1) & 0x1FFF) == 0) {
					writeIndexLog("关联" + column_field.toString() , i + 1,readSize,startTime);
					// Percent is rounded from the fraction done, e.g. 8192 of 32768 groups gives
					// 25.
					BILogManager.getInstance().info_relation(column_field, System.currentTimeMillis() - startTime,Math.round((float)(i + 1) / readSize * 100));
				}
			}
			writer.clear();
			reader.clear();

		} else if (column.getType() == 3) {
			DateMapGenerator dateGenerator = (DateMapGenerator) deSerializeIndex(foreign_column_index);
			if (dateGenerator != null) {
				Serializable linkedIndexMap = dateGenerator.createLinkedIndexMap(this, primary_column_index, collection,

						rowCount);
				serializeLinkIndex(directory, linkedIndexMap, createLinkedIndexFileName(foreign_column_index));
			}
		}
		// Both version files are written after the index data, so a present relation version means
		// the data was written before it.
		writeVersionCheck(column_field.getFieldName(), directory);
		writeRelationVersion(column_field.getFieldName(), directory, newVersion);
		long gatherTime = System.currentTimeMillis() - startTime;
		System.out.println("字段:" + column_field.toString() + "至表："
				+ foreignKey.getDbName()
				+ "."
				+ foreignKey.getSchema() + "." + foreignKey.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(gatherTime));
		BILogManager.getInstance().info_relation(column_field,gatherTime);
	}

	/**
	 * Returns the linked collection for the primary key column along relations, loading it from
	 * disk or building it on a miss. An empty chain falls back to the column's own index.
	 */
	private Object ensureIDLinkedIndex(CubeTILoader loader, BITableRelation[] relations,
			int primary_column_index,int newVersion) {

		if(relations.length == 0) {
			return ensure(primary_column_index);
		}
		String newPath = LinkedInUseIndexLoader.createLinkIndexName(getTempPath(), relations);
		String oldPath = LinkedInUseIndexLoader.createLinkIndexName(getOldPath(), relations);
		// The cache key joins the temp link path and the column, e.g. "<link path>_2" for column
		// 2.
		String path = newPath + "_" + primary_column_index;
		Object obj = this.linkedTableMap.get(path);
		// Double-checked lookup: the unlocked get avoids the lock on a hit, and the second get
		// inside the lock stops two threads from loading the same index.
		if (obj == null) {
			synchronized (linkedTableMap) {
				obj = this.linkedTableMap.get(path);
				if (obj == null) {

					// When available memory reported by CubeUtils drops below 128, every cached
					// linked reader is cleared before loading another.
					if (CubeUtils.getAvailableMemSize() < 128) {
						clearIndexMap(linkedTableMap);
						System.gc();
					}
					// Looks in the temp directory first, then in the old directory if its relation
					// version matches newVersion.
					obj = deSerializeLinkedIndex(new File(newPath), new File(oldPath), primary_column_index,newVersion);
					if (obj == null) {
						String indexName = LinkedInUseIndexLoader.createLinkIndexName(relations);
						// A rebuild writes into this table's "linkedindex" directory under the
						// relation chain name, then the lookup is retried.
						File linkDir = new File(this.path + File.separator+"linkedindex", indexName);
						//此前并没有生成linkIndex，需要生成
						ColumnFieldKey column_field = new ColumnFieldKey(getColumn()[primary_column_index], relations);
						createIDLinkedIndexMap(column_field, linkDir, createDirectTableConnection(loader, relations),newVersion);
						obj = deSerializeLinkedIndex(new File(newPath), new File(oldPath), primary_column_index,newVersion);
					}
					linkedTableMap.put(path, obj);
					// Maps the column's sorted group values so the wrapper built below has them.
					loadIndexs(getColumn()[primary_column_index], primary_column_index, 0);
				}
			}
		}
		if(obj == null) {
			throw new CubeGenerateException("索引信息" + toString(relations) + "不存在，关联错误");
		}
		// Types 1 and 0 wrap the group reader with the sorted values so lookups go by value; other
		// types return the deserialized object as is.
		if (getColumn()[primary_column_index].getType() == 1) {
			return new StringReadGroupMap(this.stringGroup[primary_column_index],
					(GroupValueIndexArrayReader) obj);
		} else if (getColumn()[primary_column_index].getType() == 0) {
			return new NumberReadGroupMap(this.numberGroup[primary_column_index],
					(GroupValueIndexArrayReader) obj);
		}
		return obj;
	}

	/**
	 * Joins relation strings with "-", e.g. two relations A and B give "A-B"; used only in the
	 * error message.
	 */
	private static String toString(BITableRelation[] relations) {

		StringBuffer buffer = new StringBuffer();
		int relationLength = relations.length;
		for(int i = 0; i < relationLength; i++) {
			buffer.append(relations[i].toString());
			if(i != relationLength - 1) {
				buffer.append("-");
			}
		}
		return buffer.toString();
	}

	/**
	 * Logs percent done with two decimals and the estimated remaining time. Example: pos 8192, sum
	 * 32768, 2000 ms elapsed gives 25.0% and an estimated total of 2000 / 8192 * 32768 = 8000 ms,
	 * so 6000 ms remain.
	 */
	private static void writeIndexLog(String info, int pos,long sum, long costTime) {
		long costMillis = System.currentTimeMillis() - costTime;
		System.out.println(info + "：" + Math.round(
				(float)pos / sum * 10000) / 100f  + "% 预计还有" + DateUtils.miliisecondCostAsString((long)((float)costMillis / pos * sum) - costMillis) + "完成");
	}
	/**
	 * Writes a one-line marker file named "version_index<field>.fcube" holding a fixed value,
	 * creating the directory first if needed.
	 */
	private void writeVersionCheck(String filedName, File directory) {

		if (!directory.exists()) {
			directory.mkdirs();
		}
		File versionFile = new File(directory, "version_index" + filedName + ".fcube");
		List list = new ArrayList();
		list.add(String.valueOf(26));
		ListWriter.writeValueListToFile(list, versionFile);
	}

	/**
	 * True only when the first line of "version_relation<field>.fcube" parses to newVersion; an
	 * empty file or a parse error gives false, which makes callers treat the old linked index as
	 * stale.
	 */
	private boolean checkRelationVersion(String filedName, File directory, int newVersion) {
		List list = CubeUtils.readFileByLines(new File(directory, "version_relation" + filedName + ".fcube"));
		if (list.size() > 0) {
			try {
				int oldVersion = Integer.parseInt((String) list.get(0));
				if (oldVersion == newVersion) {
					return true;
				}
				return false;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Records the relation version a linked index was built with; checkRelationVersion compares
	 * against it later.
	 */
	private void writeRelationVersion(String filedName, File directory, int newVersion) {
		if (!directory.exists()) {
			directory.mkdirs();
		}
		File versionFile = new File(directory, "version_relation" + filedName + ".fcube");
		List list = new ArrayList();
		list.add(String.valueOf(newVersion));
		ListWriter.writeValueListToFile(list, versionFile);
	}

	/**
	 * Builds the linked index for one field through a prepared DirectTableConnection. With isNew
	 * the source is the field's own value index; otherwise it is an existing linked index from
	 * newDir or oldDir. The result goes under file with both version files.
	 */
	public void createIDLinkedIndexMap(ColumnFieldKey column_field, File file, File newDir, File oldDir, boolean isNew,
			DirectTableConnection connection, int version) {

		BITableRelation[] relations = column_field.getRelations();
		BITableKey foreignKey = relations[relations.length - 1].getForeignKey().createKey();
		System.out
				.println("开始生成字段:" + column_field.toString() + "至表：" + foreignKey.getDbName() + "."
				+ foreignKey.getSchema()
				+ "." + foreignKey.getTableName() + "关联索引");
		BILogManager.getInstance().info_relation(column_field, 0l,0);
		int column_index = getColumnIndex(column_field.getFieldName());
		BIDataColumn column = getColumn()[column_index];
		long startTime = System.currentTimeMillis();
		if (column.getType() == 1 || column.getType() == 0) {
			// On the isNew path each entry's key value, not its bitmap, is looked up through the
			// connection via getIDConnectionIndex.
			if (isNew) {
				CubeCollectionGetter curp_index = (CubeCollectionGetter) ensure(column_index);
				if (curp_index == null) {
					throw new CubeGenerateException("字段:" + column_field.toString() + "关联未正确生成，因为:未正确生成字段" + column_field.getFieldName() + "的索引");
				}
				File file1 = new File(file, createLinkedIndexFileName(column_index));
				GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(file1.getAbsolutePath());
				// Groups are numbered in entry iteration order, so the written file follows the
				// collection's order.
				int idIterator = 0;
				int readSize = curp_index.size();
				Iterator<Entry<Object, GroupValueIndex>> iterator = curp_index.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<Object, GroupValueIndex> entry = iterator.next();
					Object index = entry.getKey();
					GroupValueIndex connectionIndex = CubeUtils.getIDConnectionIndex(index, connection);
					if (connectionIndex == null) {
						connectionIndex = LargeGroupValueIndex.createAllEmptyIndex(connection.getFinalRowLength());
					}
					writer.add(idIterator++, connectionIndex);
					// idIterator is already incremented here, so the check matches i + 1 in the
					// other loops: a log line after every 8192 groups.
					if(((idIterator) & 0x1FFF) == 0) {
						writeIndexLog("关联" + column_field.toString() , idIterator,readSize, startTime);
						BILogManager.getInstance().info_relation(column_field, System.currentTimeMillis() - startTime,
							Math.round((float)(idIterator) / readSize * 100));
					}
				}
				writer.clear();
			} else {
				// Prefers the linked file in newDir and falls back to oldDir; neither present is
				// treated as a build failure and raises an exception.
				GroupValueIndexArrayReader reader = createLinkedIndexReader(newDir, oldDir, column_index);
				if (reader == null) {
					throw new CubeGenerateException("关联:" + column_field.toString() + "未正确生成，因为:" + newDir.getAbsolutePath()
							+ "或" + oldDir.getAbsolutePath() + "目录下不存在第" + column_index + "个字段的索引");
				}
				File file1 = new File(file, createLinkedIndexFileName(column_index));
				GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(file1.getAbsolutePath());
				int readSize = reader.size();
				for (int i = 0; i < readSize; i++) {
					GroupValueIndex index = reader.get(i);
					// Each existing linked group is carried one more step along the connection;
					// empty results become all-empty bitmaps of the connection's final row length.
					GroupValueIndex connectionIndex = CubeUtils.getConnectionIndex(index, connection);
					if (connectionIndex == null) {
						connectionIndex = LargeGroupValueIndex.createAllEmptyIndex(connection.getFinalRowLength());
					}
					writer.add(i, connectionIndex);
					if(((i + 1 ) & 0x1FFF) == 0) {
						writeIndexLog("关联" + column_field.toString() , i + 1,readSize,startTime);
						BILogManager.getInstance().info_relation(column_field, System.currentTimeMillis() - startTime,Math.round((float)(i + 1) / readSize * 100));
					}
				}
				writer.clear();
				reader.clear();
			}
		} else if (column.getType() == 3) {
			// A type 3 column reads its generator from its own index file when isNew, otherwise
			// from the linked file found by deSerializeLinkedIndex under the given version.
			DateMapGenerator dateGenerator = isNew ? (DateMapGenerator) deSerializeIndex(column_index)
					: (DateMapGenerator) deSerializeLinkedIndex(newDir, oldDir, column_index,version);
			if (dateGenerator != null) {
				Serializable linkedIndexMap = dateGenerator.createLinkedIndexMap(connection);
				serializeLinkIndex(file, linkedIndexMap, createLinkedIndexFileName(column_index));
			}
		}
		writeVersionCheck(column_field.getFieldName(), file);
		writeRelationVersion(column_field.getFieldName(), file, version);
		long gatherTime = System.currentTimeMillis() - startTime;
		System.out.println("字段:" + column_field.toString() + "至表：" + foreignKey.getDbName() + "."
				+ foreignKey.getSchema() + "." + foreignKey.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(gatherTime));
		BILogManager.getInstance().info_relation(column_field, gatherTime);
	}

	/**
	 * Builds the linked index for one field from its own index file through the given connection;
	 * used by ensureIDLinkedIndex when no linked file is found.
	 */
	private void createIDLinkedIndexMap(ColumnFieldKey column_field, File file, DirectTableConnection connection,
			int version) {

		BITableRelation[] relations = column_field.getRelations();
		BITableKey foreignKey = relations[relations.length - 1].getForeignKey().createKey();
		System.out
				.println("开始生成字段:" + column_field.toString() + "至表：" + foreignKey.getDbName() + "."
				+ foreignKey.getSchema()
				+ "." + foreignKey.getTableName() + "关联索引");
		BILogManager.getInstance().info_relation(column_field,0l, 0);
		int column_index = getColumnIndex(column_field.getFieldName());
		BIDataColumn column = getColumn()[column_index];
		long startTime = System.currentTimeMillis();
		if (column.getType() == 1 || column.getType() == 0) {
			// deSerializeIndex returns a GroupValueIndexArrayReader for types 0 and 1, the branch
			// taken here.
			GroupValueIndexArrayReader reader = (GroupValueIndexArrayReader) deSerializeIndex(column_index);

			File file1 = new File(file, createLinkedIndexFileName(column_index));
			GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(file1.getAbsolutePath());
			int readSize = reader.size();
			for (int i = 0; i < readSize; i++) {
				GroupValueIndex index = reader.get(i);
				GroupValueIndex connectionIndex = CubeUtils.getConnectionIndex(index, connection);
				if (connectionIndex == null) {
					connectionIndex = LargeGroupValueIndex.createAllEmptyIndex(connection.getFinalRowLength());
				}
				writer.add(i, connectionIndex);
				if(((i + 1) & 0x1FFF) == 0) {
					writeIndexLog("关联" + column_field.toString() , i + 1,readSize,startTime);
					BILogManager.getInstance().info_relation(column_field, System.currentTimeMillis() - startTime,
							Math.round((float)(i + 1) / readSize * 100));
				}
			}
			writer.clear();
			reader.clear();

		} else if (column.getType() == 3) {
			DateMapGenerator dateGenerator = (DateMapGenerator) deSerializeIndex(column_index);
			if (dateGenerator != null) {
				Serializable linkedIndexMap = dateGenerator.createLinkedIndexMap(connection);
				serializeLinkIndex(file, linkedIndexMap, createLinkedIndexFileName(column_index));
			}
		}
		writeVersionCheck(column_field.getFieldName(), file);
		writeRelationVersion(column_field.getFieldName(), file, version);
		long gatherTime = System.currentTimeMillis() - startTime;
		System.out.println("字段:" + column_field.toString() + "至表：" + foreignKey.getDbName() + "."
				+ foreignKey.getSchema() + "." + foreignKey.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(gatherTime));
		BILogManager.getInstance().info_relation(column_field, gatherTime);
	}

	/**
	 * Asks BIConnectionManager whether this field is a primary key of this table, identified by
	 * its four key parts.
	 */
	protected boolean isPrimayKey(BIDataColumn column) {

		BIConnectionManager manager = BIConnectionManager.getInstance();
		boolean status = manager.isPrimayKey(getTableKey().getDbName(), getTableKey().getSchema(),
				getTableKey().getTableName(), getTableKey().getDBLink(), column.getFieldName());
		return status;
	}

	/**
	 * Asks BIConnectionManager whether this field is a foreign key of this table.
	 */
	protected boolean isForeignKey(BIDataColumn column) {

		BIConnectionManager manager = BIConnectionManager.getInstance();
		boolean status = manager.isForeignKey(getTableKey().getDbName(), getTableKey().getSchema(),
				getTableKey().getTableName(), getTableKey().getDBLink(), column.getFieldName());
		return status;
	}

	/**
	 * Type 0 columns that are neither primary nor foreign keys have no index file, so null is
	 * returned; this matches the hasNoIndex flags set in loadMain.
	 */
	private GroupValueIndexArrayReader createIndexReader(int column_index) {

		BIDataColumn column = getColumn()[column_index];

		if (column.getType() == 0) {
			if (!isPrimayKey(column) && !isForeignKey(column)) {
				return null;
			}
		}
		return new GroupValueIndexArrayReader(TableDataLoader.createColumnIndexPath(path, column_index),
				getGroupCount()[column_index]);
	}

	/**
	 * Resolves the linked file in the new directory first and then the old one; null when neither
	 * exists. The group count comes from this table's group_length file.
	 */
	private GroupValueIndexArrayReader createLinkedIndexReader(File file, File oldPath, int column_index) {

		File file1 = new File(file, createLinkedIndexFileName(column_index));
		if (!file1.exists()) {
			file1 = new File(oldPath, createLinkedIndexFileName(column_index));
		}
		if (!file1.exists()) {
			return null;
		}
		return new GroupValueIndexArrayReader(file1.getAbsolutePath(), getGroupCount()[column_index]);
	}

	/**
	 * Writes obj as a gzip-compressed Java serialized stream into file/name, creating the
	 * directory first. A null obj still leaves a file with only the stream header. Errors are
	 * logged and not rethrown, and the streams are closed from outermost inward.
	 */
	private void serializeLinkIndex(File file, Serializable obj, String name) {

		FileOutputStream stream = null;
		GZIPOutputStream gzip = null;
		ObjectOutputStream out = null;
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			stream = new FileOutputStream(new File(file, name));
			gzip = new GZIPOutputStream(stream);
			out = new ObjectOutputStream(gzip);
			if (obj != null) {
				out.writeObject(obj);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (gzip != null) {
					gzip.flush();
					gzip.close();
				}
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (Exception e) {
			}
			System.gc();
		}

	}

	/**
	 * Types 0 and 1 get a group array reader over the column's index file; any other type has its
	 * index stored as one gzip-compressed serialized object at the same path. Any Throwable while
	 * reading is logged and gives null.
	 */
	private Object deSerializeIndex(int column_index) {

		if (getColumn()[column_index].getType() == 1
				|| getColumn()[column_index].getType() == 0) {
			return createIndexReader(column_index);
		}
		String filePath = TableDataLoader.createColumnIndexPath(path, column_index);
		FileInputStream stream = null;
		GZIPInputStream gzipIn = null;
		ObjectInputStream in = null;
		try {
			stream = new FileInputStream(filePath);
			gzipIn = new GZIPInputStream(stream);
			in = new ObjectInputStream(gzipIn);
			return in.readObject();

		} catch (Throwable e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (gzipIn != null) {
					gzipIn.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return null;

	}

	/**
	 * Maps one column's value files if they are not mapped yet. Type 0 uses
	 * group_number_<field>.fcube and group_<field>.fcube, type 1 uses group_<field>.fcube and
	 * primary_<field>.fcube, and type 3 uses DateReadMappedList. On any failure everything is
	 * released and the call retries, so deep 0, 1 and 2 give three tries and deep 3 throws.
	 */
	private void loadIndexs(BIDataColumn column, int column_index, int deep) {

		if (deep > 2) {
			throw new RuntimeException("系统可用内存太小，无法映射文件");
		}
		try {
			if (column.getType() == 0 && mappList[column_index] == null) {
				mappList[column_index] = new DoubleNIOReader(
						new File(this.path, "group_number_" + column.getFieldName() + ".fcube"));
				File groupFile = new File(this.path, "group_" + column.getFieldName() + ".fcube");
				numberGroup[column_index] = new SortNIOReadDoubleList(groupFile, getGroupCount()[column_index]);
			} else if (column.getType() == 1 && stringMappList[column_index] == null) {
				File groupFile = new File(this.path, "group_" + column.getFieldName() + ".fcube");
				stringGroup[column_index] = new SortNIOReadStringList(groupFile, getGroupCount()[column_index],
						column.getColumnSize());
				File primaryFile = new File(this.path, "primary_" + column.getFieldName() + ".fcube");
				stringMappList[column_index] = new StringReadMappedList(primaryFile, column.getColumnSize());
			} else if (column.getType() == 3 && dateMappList[column_index] == null) {
				dateMappList[column_index] = new DateReadMappedList(path, column.getFieldName(), getRowCount());
			}
		} catch (Exception e) {
			release();
			loadIndexs(column, column_index, deep + 1);
		}
	}

	/**
	 * First line of other.fcube as a long; any read or parse failure leaves the count at 0.
	 */
	@Override
	public long getRowCount() {

		List list = CubeUtils.readFileByLines(new File(path, "other.fcube"));
		Long count = 0l;
		try {
			count = Long.parseLong((String) list.get(0));
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	protected void loadCount() {

		setRowCount(getRowCount());
	}

	/**
	 * Sets the table version from the first line of version_table.fcube; an empty file or bad
	 * number leaves the current version.
	 */
	@Override
	protected void loadVersion_table() {

		List list = CubeUtils.readFileByLines(new File(path, "version_table.fcube"));
		if (list.size() > 0) {
			try {
				setTableVersion(Integer.parseInt((String) list.get(0)));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each line of main.fcube is one JSON column definition. Columns keep their file order, and
	 * the no-index flag is true exactly for type 0 columns that are neither primary nor foreign
	 * keys. On a parse error it is logged and neither setter runs.
	 */
	@Override
	protected void loadMain() {

		List list = CubeUtils.readFileByLines(new File(this.path, "main.fcube"));
		Iterator iterator = list.iterator();
		try {
			List<BIDataColumn> tempColumns = new ArrayList<BIDataColumn>();
			boolean[] tempNoIndex = new boolean[list.size()];
			int i = 0;
			while (iterator.hasNext()) {
				String json = (String) iterator.next();
				JSONObject js = new JSONObject(json);
				BIDataColumn column = new BIDataColumn();
				column.parseJSON(js);
				column.setDbName(getTableKey().getDbName());
				column.setSchema(getTableKey().getSchema());
				tempColumns.add(column);
				tempNoIndex[i++] = (column.getType() == 0) && !isPrimayKey(column)
						&& !isForeignKey(column);
			}

			setHasNoIndex(tempNoIndex);
			setColumn(tempColumns.toArray(new BIDataColumn[tempColumns.size()]));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Looks up each row in turn; the result has the same length and order as row_index.
	 */
	@Override
	public Object[] getRow(int field_index, int[] row_index) {

		Object[] vs = new Object[row_index.length];
		int i = 0;
		for (int length = row_index.length; i < length; i++) {
			vs[i] = getRow(field_index, row_index[i]);
		}
		return vs;
	}

	/**
	 * NaN in a type 0 column and Long.MIN_VALUE in a type 3 column both mean no value and become
	 * null. Type 3 values come back as Long milliseconds, unlike getRowValue, which returns Date.
	 */
	@Override
	public Object getRow(int field_index, int row_index) {

		switch (getColumn()[field_index].getType()) {
		case 0: {
			ensure(field_index);
            Double d = mappList[field_index].get(row_index);
			return Double.isNaN(d) ? null : d;
		}
		case 1:
			return getValueByIndex(field_index, row_index);
		case 3:
			ensure(field_index);
			long date = dateMappList[field_index].getDate(row_index);
			if (date != Long.MIN_VALUE) {
				return new Long(date);
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Same as getRow except that type 3 values become java.util.Date, the form passed to formula
	 * evaluation.
	 */
	private Object getRowValue(int field_index, int row_index) {

		switch (getColumn()[field_index].getType()) {
		case 0: {
			ensure(field_index);
            Double d = mappList[field_index].get(row_index);
			return Double.isNaN(d) ? null : d;
		}
		case 1:
			return getValueByIndex(field_index, row_index);
		case 3:
			ensure(field_index);
			long date = dateMappList[field_index].getDate(row_index);
			if (date != Long.MIN_VALUE) {
				return new Date(date);
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * ensure maps the column first. When a direct string list exists the row is read from it;
	 * otherwise each group's bitmap is tested in turn until one holds the row, which costs one
	 * check per group.
	 */
	private Object getValueByIndex(int field_index, int row_index) {

		StringReadGroupMap currp_map = (StringReadGroupMap) ensure(field_index);
		if (stringMappList[field_index] != null) {
			return stringMappList[field_index].get(row_index);
		}
		if (currp_map != null) {
			Iterator<Entry<Object, GroupValueIndex>> set = currp_map.entrySet().iterator();
			while (set.hasNext()) {
				Entry<Object, GroupValueIndex> entry = set.next();
				if (entry.getValue().isOneAt(row_index)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Returns a value-to-rows map for one column without relations, loading and caching it on
	 * first use. Columns flagged in hasNoIndex only get their value files mapped and return null.
	 */
	private Object ensure(int field_index) {

		Integer primaryKey = new Integer(field_index);
		Object obj = indexMap.get(primaryKey);

		if (hasNoIndex()[field_index]) {
			this.loadIndexs(getColumn()[field_index], field_index, 0);
			return null;
		}
		if (obj == null) {
			synchronized (indexMap) {
				obj = this.indexMap.get(primaryKey);
				if (obj == null) {
					// Below 64 as reported by CubeUtils, all mappings and caches are released
					// before loading.
					if (CubeUtils.getAvailableMemSize() < 64) {
						System.out.println("可用内存:" + CubeUtils.getAvailableMemSize() + " 小于64M执行release");
						release();
						System.gc();
					}
					obj = deSerializeIndex(field_index);
					// A null result is not cached, so the next call tries to load it again.
					if (obj != null) {
						indexMap.put(primaryKey, obj);
					}
					loadIndexs(getColumn()[field_index], field_index, 0);
				}
			}
		}
		if (getColumn()[field_index].getType() == 1) {
			return new StringReadGroupMap(this.stringGroup[field_index],
					(GroupValueIndexArrayReader) obj);
		} else if (getColumn()[field_index].getType() == 0) {
			return new NumberReadGroupMap(this.numberGroup[field_index],
					(GroupValueIndexArrayReader) obj);
		}
		return obj;
	}

	/**
	 * True when getColumnIndex finds the name, i.e. returns 0 or more.
	 */
	@Override
	public boolean contains(String name) {

		return this.getColumnIndex(name) > -1;
	}

	/**
	 * Fetches the value-to-rows map along relations and returns one bitmap per requested value, in
	 * request order. Without a map it returns an array of nulls of the same length.
	 */
	@Override
	public GroupValueIndex[] getIndices(BITableRelation[] relations, int column, Object[] value) {

		CubeCollectionGetter currp_engine = (CubeCollectionGetter) this.loadGroup(relations, column);
		if (currp_engine == null) {
			return new GroupValueIndex[value.length];
		}
		// Values are rebuilt from their text so they match the stored key types, e.g. Integer 5
		// becomes Double 5.0 for a type 0 column.
		if (getColumn()[column].getType() == 0) {
			Double[] d = new Double[value.length];
			for (int i = 0; i < value.length; i++) {
				d[i] = new Double(value[i].toString());
			}
			value = d;
		} else if (getColumn()[column].getType() == 1) {
			String[] s = new String[value.length];
			for (int i = 0; i < value.length; i++) {
				s[i] = new String(value[i].toString());
			}
			value = s;
		}
		Object[] groups = currp_engine.get(value);
		GroupValueIndex[] indices = new GroupValueIndex[groups.length];
		for (int i = 0; i < groups.length; i++) {
			indices[i] = (GroupValueIndex) groups[i];
		}
		return indices;
	}

	@Override
	public GroupValueIndex[] getIndices(int column, Object[] value) {

		return getIndices(new BITableRelation[0], column, value);
	}

	/**
	 * Synchronized so that two threads do not map the same column's double reader at once.
	 */
	private synchronized DoubleNIOReader getMapList(int index) {

		if (this.mappList[index] == null) {
			this.loadIndexs(getColumn()[index], index, 0);
		}
		return mappList[index];
	}

	@Override
	public Object loadGroup(BITableRelation[] relations, int column) {

		return ensureLinkedIndex(relations, column);
	}

	/**
	 * Like ensureIDLinkedIndex, but for any column and with CubeIndexLoader as the loader. On a
	 * miss it calls createInUseLinkedIndexMap, which needs the foreign table's row count, and
	 * retries the load. An empty chain falls back to ensure, and hasNoIndex columns return null.
	 */
	private Object ensureLinkedIndex(BITableRelation[] relations, int column) {

		if(relations.length == 0) {
			return ensure(column);
		}
		if (hasNoIndex()[column]) {
			this.loadIndexs(getColumn()[column], column, 0);
			return null;
		}
		String newTempPath = LinkedInUseIndexLoader.createLinkIndexName(getTempPath(), relations);
		String newOldPath = LinkedInUseIndexLoader.createLinkIndexName(getOldPath(), relations);
		String primaryKey = newTempPath + "_" + column;
		Object obj = this.linkedTableMap.get(primaryKey);
		if (obj == null) {
			synchronized (linkedTableMap) {
				obj = this.linkedTableMap.get(primaryKey);
				if (obj == null) {
					if (CubeUtils.getAvailableMemSize() < 128) {
						clearIndexMap(linkedTableMap);
						System.gc();
					}
					// The relation version is computed only on a cache miss and decides whether an
					// index in the old directory is still valid.
					int newVersion = CubeUtils.createRelationVersionValue(CubeIndexLoader.getInstance(), relations);
					obj = deSerializeLinkedIndex(new File(newTempPath), new File(newOldPath),column,newVersion);
					if (obj == null) {
						String indexName = LinkedInUseIndexLoader.createLinkIndexName(relations);
						File linkDir = new File(this.path+ File.separator+"linkedindex", indexName);
						ColumnFieldKey column_field = new ColumnFieldKey(getColumn()[column], relations);
						BITableKey foreignKey = relations[relations.length - 1].getForeignKey().createKey();
						long rowCount = CubeIndexLoader.getInstance().getTableIndex(foreignKey).getRowCount();
						createInUseLinkedIndexMap(CubeIndexLoader.getInstance(), column_field, linkDir, rowCount);
						obj = deSerializeLinkedIndex(new File(newTempPath), new File(newOldPath),column,newVersion);
					}
					linkedTableMap.put(primaryKey, obj);
					loadIndexs(getColumn()[column], column, 0);
				}
			}
		}
		if (getColumn()[column].getType() == 1) {
			return new StringReadGroupMap(this.stringGroup[column],
					(GroupValueIndexArrayReader) obj);
		} else if (getColumn()[column].getType() == 0) {
			return new NumberReadGroupMap(this.numberGroup[column],
					(GroupValueIndexArrayReader) obj);
		}
		return obj;
	}

	/**
	 * Creates one connection per relation in order, linking each to the next with setNext. It then
	 * follows getLast from the last one created until getLast returns null, and returns the
	 * connection it ends on.
	 */
	private DirectTableConnection createDirectTableConnection(CubeTILoader loader, BITableRelation[] relations) {

		DirectTableConnection connection = null;
		for (int i = 0; i < relations.length; i++) {
			DirectTableConnection temp = createConnection(loader, relations[i]);
			if (connection != null) {
				connection.setNext(temp);
			}
			connection = temp;
		}
		while (connection != null && connection.getLast() != null) {
			connection = connection.getLast();
		}
		return connection;
	}

	/**
	 * Both key fields must resolve to a column of their own table; otherwise no connection is made
	 * and null is returned.
	 */
	private DirectTableConnection createConnection(CubeTILoader loader, BITableRelation relation) {

		BITableField primary_field = relation.getPrimaryKey();
		BITableField foreign_field = relation.getForeignKey();
		int primary_index = getFieldIndex(primary_field);
		int foreign_index = getFieldIndex(foreign_field);
		if (primary_index == -1 || foreign_index == -1) {
			return null;
		}
		return new DirectTableConnection(primary_field, primary_index,
				loader.getTableIndex(primary_field), foreign_field, foreign_index,
				loader.getTableIndex(foreign_field));
	}

	/**
	 * Finds the field's own table through the CubeIndexLoader singleton; -1 when that table or the
	 * column is not found.
	 */
	private int getFieldIndex(BIAbstractFieldDefine field) {

		BITableIndex index = CubeIndexLoader.getInstance().getTableIndex(field);
		if (index != null) {
			return index.getColumnIndex(field.getFieldName());
		}
		return -1;
	}

	/**
	 * Clears each group array reader before removing its entry so its mapped data is released, not
	 * just unreferenced.
	 */
	private void clearIndexMap(Map m) {

		Iterator iterator = m.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			Object reader = entry.getValue();
			if (reader instanceof GroupValueIndexArrayReader) {
				((GroupValueIndexArrayReader) reader).clear();
			}
			iterator.remove();
		}
	}

	/**
	 * An index in the new directory is always used. One in the old directory is used only when its
	 * recorded relation version equals newVersion, and null tells the caller to rebuild. Types 0
	 * and 1 return a reader; other types read one gzip-compressed serialized object, and read
	 * errors are logged and give null.
	 */
	private Object deSerializeLinkedIndex(File file, File old, int column_index,
			int newVersion) {

		if (getColumn()[column_index].getType() == 1
				|| getColumn()[column_index].getType() == 0) {
			if (new File(file, createLinkedIndexFileName(column_index)).exists()) {

				return createLinkedIndexReader(file, old, column_index);
			} else {

				if (checkRelationVersion(getColumn()[column_index].getFieldName(), old, newVersion)) {

					return createLinkedIndexReader(file, old, column_index);
				} else {
					return null;
				}
			}
		}
		FileInputStream stream = null;
		GZIPInputStream gzipIn = null;
		ObjectInputStream in = null;
		Serializable obj = null;
		try {
			File file1 = new File(file, createLinkedIndexFileName(column_index));
			if (!file1.exists()) {
				if (checkRelationVersion(getColumn()[column_index].getFieldName(), old, newVersion)) {
					file1 = new File(old, createLinkedIndexFileName(column_index));
				} else {
					return null;
				}
			}
			if (!file1.exists()) {
				System.out.println("文件:" + new File(file, createLinkedIndexFileName(column_index)).getAbsolutePath() + "或者文件:"
						+ new File(old, createLinkedIndexFileName(column_index)).getAbsolutePath() + "不存在");
				return null;
			}
			stream = new FileInputStream(file1);
			gzipIn = new GZIPInputStream(stream);
			in = new ObjectInputStream(gzipIn);
			obj = (Serializable) in.readObject();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (gzipIn != null) {
					gzipIn.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return obj;

	}

	/**
	 * Clears and nulls every mapped reader, empties the bitmap caches and releases cached group
	 * readers, so every later access reloads from disk.
	 */
	@Override
	public void release() {
		int mappListLength = mappList.length;
		for (int i = 0; i < mappListLength; i++) {
			if (mappList[i] != null) {
				mappList[i].clear();
				mappList[i] = null;
			}
		}
        int stringGroupLength = stringGroup.length;
		for (int i = 0; i < stringGroupLength; i++) {
			if (stringGroup[i] != null) {
				stringGroup[i].clear();
				stringGroup[i] = null;
			}
		}
        int numberGroupLength = numberGroup.length;
		for (int i = 0; i < numberGroupLength; i++) {
			if (numberGroup[i] != null) {
				numberGroup[i].clear();
				numberGroup[i] = null;
			}
		}
        int stringMappListLength = stringMappList.length;
		for (int i = 0; i < stringMappListLength; i++) {
			if (stringMappList[i] != null) {
				stringMappList[i].clear();
				stringMappList[i] = null;
			}
		}
        int dateMappListLength = dateMappList.length;
		for (int i = 0; i < dateMappListLength; i++) {
			if (dateMappList[i] != null) {
				dateMappList[i].clear();
				dateMappList[i] = null;
			}
		}
		if (numberIndexMap != null) {
			numberIndexMap.clear();
		}
		if (formulaIndexMap != null) {
			formulaIndexMap.clear();
		}
		clearIndexMap(indexMap);
		clearIndexMap(linkedTableMap);
	}

	/**
	 * The cache key uses the given relations, so a hit returns the bitmap already moved onto the
	 * foreign table's rows.
	 */
	@Override
	public GroupValueIndex getNumberNullIndex(BITableRelation[] relations, int index) {

		NumberFieldKey key = new NumberFieldKey(null, index, relations);
		GroupValueIndex value = this.numberIndexMap.get(key);
		if (value == null) {
			value = createNumberNullIndex(relations, index);
		}
		return value;
	}

	/**
	 * Builds a bitmap with a set bit for each row whose value is NaN. Rows are shifted into a long
	 * 64 at a time. Example with 130 rows: 130 % 64 = 2 and 130 >> 6 = 2, so 3 longs; rows 0 to 63
	 * flush at i = 63 into long 0, rows 64 to 127 into long 1, and the last 2 rows go into long 2
	 * with setLastPositionValue(62).
	 */
	@SuppressWarnings("Duplicates")
	private GroupValueIndex createNumberNullIndex(BITableRelation[] relations, int index) {

		DoubleNIOReader mapList = getMapList(index);
		long rowCount = getRowCount();
		int extraRowCount = (int) (rowCount % 64);
		int extraLongCount = (int) (rowCount >> 6);
		if (extraRowCount != 0) {
			extraLongCount++;
		}
		GroupValueIndex all = new SmallGroupValueIndex(extraLongCount, rowCount);
		long lValue = 0;
		for (int i = 0; i < rowCount; i++) {
            double d = mapList.get(i);
			// Shifting before adding puts the earliest row of a full word in the highest bit, e.g.
			// row 0 at bit 63.
			lValue = lValue << 1;
			if (Double.isNaN(d)) {
				lValue += 1;
			}
			if (((i + 1) & 0x3F) == 0) {
				all.addValueByIndex(i >> 6, lValue);
				lValue = 0;
			}
		}
		if (extraRowCount != 0) {
			all.addValueByIndex((int) (rowCount >> 6), lValue);
			lValue = 0;
		}
		all.trim();
		if (extraRowCount != 0) {
			all.setLastPositionValue(64 - extraRowCount);
		}
		SmallGroupValueIndex smallIndex = (SmallGroupValueIndex) all;
		NumberFieldKey primaryKey = new NumberFieldKey(null, index, new BITableRelation[0]);
		// Both the bitmap over this table's rows and the linked one are cached, so later calls
		// with either relation chain hit the cache.
		numberIndexMap.put(primaryKey, smallIndex);
		GroupValueIndex linkIndex = createLinkedGroupValueIndex(relations, all);
		numberIndexMap.put(new NumberFieldKey(null, index, relations), linkIndex);
		return linkIndex;
	}

	/**
	 * Builds a single group through the map variant in ascending order and picks it by name.
	 */
	@Override
	public GroupValueIndex createGroupedIndex(BITableRelation[] relations, int index, GroupInfo group) {
		return createGroupedMap(relations, index, new GroupInfo[] { group }, 0).get(group.getName());
	}

	/**
	 * Synchronized, so concurrent callers do not build the same groups twice. Only groups missing
	 * from numberIndexMap are built, in one pass. The result keeps the given group order when sort
	 * is 0 and the reverse otherwise: groups a, b, c with sort 1 give c, b, a. Groups with the
	 * same name overwrite each other in insertion order.
	 */
	@Override
	public synchronized Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int index,
			GroupInfo[] group, int sort) {

		int len = group.length;
		NumberFieldKey[] key = new NumberFieldKey[len];
		for (int i = 0; i < len; i++) {
			key[i] = new NumberFieldKey(group[i], index, relations);
		}
		List<GroupInfo> list = new ArrayList<GroupInfo>();
		for (int i = 0; i < len; i++) {
			GroupValueIndex indexValue = this.numberIndexMap.get(key[i]);
			if (indexValue == null) {
				list.add(group[i]);
			}
		}
		createGroupedMap(relations, index, list.toArray(new GroupInfo[list.size()]));
		Map<String, GroupValueIndex> map = new LinkedHashMap<String, GroupValueIndex>();
		if (sort == 0) {
			for (int i = 0; i < len; i++) {
				map.put(group[i].getName(), numberIndexMap.get(key[i]));
			}
		} else {
			for (int i = len; i > 0; i--) {
				map.put(group[i - 1].getName(), numberIndexMap.get(key[i - 1]));
			}
		}

		return map;
	}

	/**
	 * Scans the column once and keeps one bit accumulator per group. A row sets group j's bit when
	 * its value is not NaN and group j contains it, so one row can fall in several groups. Packing
	 * and the final partial word work as in createNumberNullIndex.
	 */
	@SuppressWarnings("Duplicates")
	private void createGroupedMap(BITableRelation[] relations, int index, GroupInfo[] group) {

		DoubleNIOReader mapList = getMapList(index);
		int len = group.length;
		long rowCount = getRowCount();
		int extraRowCount = (int) (rowCount % 64);
		int extraLongCount = (int) (rowCount >> 6);
		if (extraRowCount != 0) {
			extraLongCount++;
		}
		GroupValueIndex[] all = CubeUtils.createByValues(len, extraLongCount, rowCount);
		long[] lValue = new long[len];
		for (int i = 0; i < rowCount; i++) {
            double d = mapList.get(i);
			for (int j = 0; j < len; j++) {
				lValue[j] = lValue[j] << 1;
				if (!Double.isNaN(d) && group[j].contains(d)) {
					lValue[j] += 1;
				}
			}
			if (((i + 1) & 0x3F) == 0) {
				int secondIndex = i >> 6;
				for (int j = 0; j < len; j++) {
					all[j].addValueByIndex(secondIndex, lValue[j]);
					lValue[j] = 0;
				}
			}
		}
		if (extraRowCount != 0) {
			int secondIndex = (int) (rowCount >> 6);
			for (int i = 0; i < len; i++) {
				all[i].addValueByIndex(secondIndex, lValue[i]);
				lValue[i] = 0;
			}
		}
		for (int i = 0; i < len; i++) {
			all[i].trim();
		}
		if (extraRowCount != 0) {
			for (int i = 0; i < len; i++) {
				all[i].setLastPositionValue(64 - extraRowCount);
			}
		}
		for (int i = 0; i < len; i++) {
			GroupValueIndex smallIndex = all[i];
			NumberFieldKey primaryKey = new NumberFieldKey(group[i], index, new BITableRelation[0]);
			numberIndexMap.put(primaryKey, smallIndex);
			GroupValueIndex linkIndex = createLinkedGroupValueIndex(relations, all[i]);
			numberIndexMap.put(new NumberFieldKey(group[i], index, relations), linkIndex);
		}
	}

	/**
	 * d == d is false only for NaN, so empty values are skipped. The first real value seeds the
	 * result; if there is none, the result stays at the initial value of sum in
	 * CalculatorTraversalAction.
	 */
	@Override
	public double getMAXValue(GroupValueIndex data, final int column_index) {

		final DoubleNIOReader mapList = getMapList(column_index);
		CalculatorTraversalAction cal = new CalculatorTraversalAction() {

			boolean firstValue = true;

			@Override
			public void actionPerformed(int row) {

                double d = mapList.get(row);
						if (d == d) {
							if (firstValue) {
								firstValue = false;
								sum = d;
							} else {
								sum = Math.max(sum, d);
							}
						}
					}

			@Override
			public double getCalculatorValue() {

				return sum;
			}

		};
		data.Traversal(cal);
		return cal.getCalculatorValue();
	}

	/**
	 * Mirrors getMAXValue with Math.min; NaN rows are skipped in the same way.
	 */
	@Override
	public double getMINValue(GroupValueIndex data, final int column_index) {

		final DoubleNIOReader mapList = getMapList(column_index);
		CalculatorTraversalAction cal = new CalculatorTraversalAction() {
			boolean firstValue = true;

			@Override
			public void actionPerformed(int row) {

                double d = mapList.get(row);
						if (d == d) {
							if (firstValue) {
								firstValue = false;
								sum = d;
							} else {
								sum = Math.min(sum, d);
							}
						}
					}

			@Override
			public double getCalculatorValue() {

				return sum;
			}
		};
		data.Traversal(cal);
		return cal.getCalculatorValue();
	}

	/**
	 * Adds every non-NaN value of the selected rows; with no such rows the result is the initial
	 * value of sum.
	 */
	@Override
	public double getSUMValue(GroupValueIndex data, final int column_index) {

		final DoubleNIOReader mapList = getMapList(column_index);
		CalculatorTraversalAction cal = new CalculatorTraversalAction() {
			@Override
			public void actionPerformed(int row) {

                double d = mapList.get(row);
						if (d == d) {
							sum += d;
						}
					}

			@Override
			public double getCalculatorValue() {

				return sum;
			}

		};
		data.Traversal(cal);

		return cal.getCalculatorValue();
	}

	/**
	 * Counts distinct non-null values by equals over the selected rows; getRow is used, so type 3
	 * values compare as Long milliseconds.
	 */
	@Override
	public double getDistinctCountValue(GroupValueIndex data, final int distinct_field) {

		final Set resMap = new HashSet();
		SingleRowTraversalAction cal = new SingleRowTraversalAction() {

			@Override
			public void actionPerformed(int row) {

				Object o = getRow(distinct_field, row);
				if (o != null) {
					resMap.add(o);
				}
			}
		};
		data.Traversal(cal);
		return resMap.size();
	}

	/**
	 * Caches each built bitmap by the filter object, so repeated filters are evaluated only once
	 * per release cycle.
	 */
	@Override
	public GroupValueIndex getFormulaFilterIndex(FormulaFilter filter) {

		GroupValueIndex index = this.formulaIndexMap.get(filter);
		if (index == null) {
			index = createFormulaIndex(filter);
			if (index != null) {
				this.formulaIndexMap.put(filter, index);
			}
		}
		return index;
	}

	/**
	 * Turns the filter blocks into one formula string and evaluates it row by row into a bitmap.
	 * Example: blocks [target "price", ">", "10"] give "=$price>10", with "$price" bound to
	 * price's column index. A target that names no column still appears as "$name" but gets no
	 * binding. The bitmap is packed 64 rows per long as in createNumberNullIndex.
	 */
	private GroupValueIndex createFormulaIndex(FormulaFilter filter) {

		Block[] demoList = filter.getExpression();
		Map<String, Integer> colList = new HashMap<String, Integer>();
		StringBuffer sb = new StringBuffer("=");
		for (Block current : demoList) {
			if (current.isTarget()) {
				String columnName = current.getValue();
				int column_index = this.getColumnIndex(columnName);
				if (column_index < 0) {
					System.out.println("未找到原始列：" + columnName);
				} else {
					@SuppressWarnings("UnnecessaryBoxing")
					Integer obj = new Integer(column_index);
					colList.put("$" + columnName, obj);
				}
				sb.append("$" + current.getValue());
			} else {
				sb.append(current.getValue());
			}
		}
		String cal = sb.toString();
		Calculator calculator = Calculator.createCalculator();
		long rowCount = getRowCount();
		int extraRowCount = (int) (rowCount % 64);
		int extraLongCount = (int) (rowCount >> 6);
		if (extraRowCount != 0) {
			extraLongCount++;
		}
		GroupValueIndex all = new SmallGroupValueIndex(extraLongCount, rowCount);
		long lValue = 0;
		for (int i = 0; i < rowCount; i++) {
			boolean b = calculatorFormulaFilterValue(calculator, cal, colList, i);
			lValue = lValue << 1;
			if (b) {
				lValue += 1;
			}
			if (((i + 1) & 0x3F) == 0) {
				all.addValueByIndex(i >> 6, lValue);
				lValue = 0;
			}
		}
		if (extraRowCount != 0) {
			all.addValueByIndex((int) (rowCount >> 6), lValue);
			lValue = 0;
		}
		all.trim();
		if (extraRowCount != 0) {
			all.setLastPositionValue(64 - extraRowCount);
		}
		return all;
	}

	/**
	 * A Boolean result is used as is; any other non-null result counts as a match, and null,
	 * including a failed evaluation, does not.
	 */
	private boolean calculatorFormulaFilterValue(Calculator calculator, String cal,
                                                 Map<String, Integer> colList, int row) {

		Object value = getCalculatorValue(calculator, cal, colList, row);
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else {
			return value != null;
		}
	}

	/**
	 * Binds each column variable to this row's value before evaluating. A null value removes the
	 * variable, so the previous row's value is not left bound. Evaluation errors are swallowed and
	 * give null.
	 */
	private Object getCalculatorValue(Calculator calculator, String cal, Map<String, Integer> colList,
			int row) {

		@SuppressWarnings("rawtype")
		Iterator iterator = colList.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String k = (String) entry.getKey();
			Integer v = (Integer) entry.getValue();
			if (v != null) {
				Object value = this.getRowValue(v, row);
				if (value != null) {
					calculator.set(k, value);
				} else {
					calculator.remove(k);
				}
			}
		}
		try {
			return calculator.eval(cal);
		} catch (UtilEvalError e) {
		}
		return null;
	}

}
