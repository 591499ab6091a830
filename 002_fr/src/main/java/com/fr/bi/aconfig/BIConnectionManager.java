/*
 * Holds per-environment BI connection settings: table relations, display names for tables and
 * fields, added fields, incremental-update tables and the login-user table, all loaded from and
 * saved to bi_connection.xml. getInstance builds one shared instance per environment path and
 * fills it by reading the file; during that read, readXML is called for each child element and
 * dispatches on its tag. Query methods scan a snapshot of the relation list taken under the object
 * lock, so they can run while addRelation changes the list. writeXML writes back the same tags and
 * attributes that readXML accepts, so a save followed by a load restores the state.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.file.XMLFileManager;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表间关联(主键表到外键表),表和字段的显示名,加出的字段,增量更新的表,登录用户信息表。
 * 保存在 &lt;env&gt;/resources/bi_connection.xml。
 */
public class BIConnectionManager extends XMLFileManager {

	/**
	 * The cached instance and the environment path it was loaded for; both are only read or
	 * replaced inside the synchronized getInstance.
	 */
	private static BIConnectionManager manager;
	private static String managerEnvPath;

	private List<BITableRelation> relations = new ArrayList<BITableRelation>();
	private Map<BITableKey, BITableTranslater> translaters = new LinkedHashMap<BITableKey, BITableTranslater>();
	private List<BIIncrementalUpdateTable> incrementalTables = new ArrayList<BIIncrementalUpdateTable>();
	private BIFieldRelation fieldRelation = new BIFieldRelation();
	private BILoginUserInfo loginUserInfo;

	/**
	 * 当前环境的设置,换环境时重新读取
	 */
	public static synchronized BIConnectionManager getInstance() {
		// Comparing paths makes a switch of environment drop the old instance and load the new
		// environment's file; with an unchanged path the cached instance is returned without
		// rereading.
		String envPath = FRContext.getCurrentEnv().getPath();
		if (manager == null || !envPath.equals(managerEnvPath)) {
			manager = new BIConnectionManager();
			manager.readXMLFile();
			managerEnvPath = envPath;
		}
		return manager;
	}

	public String fileName() {
		return "bi_connection.xml";
	}

	public synchronized void addRelation(BITableRelation relation) {
		// Duplicates are skipped using BITableRelation.equals, which compares both ends and
		// ignores case in field names, so reading the same Relation twice keeps one entry.
		if (!relations.contains(relation)) {
			relations.add(relation);
		}
	}

	/**
	 * 以这张表为主键表的关联,含自关联
	 */
	public Iterator<BITableRelation> getImportConnectionIterator(BITableKey key) {
		List<BITableRelation> list = new ArrayList<BITableRelation>();
		// Iterating over a copy lets the returned iterator stay valid after later addRelation
		// calls.
		for (BITableRelation relation : copyRelations()) {
			if (relation.getPrimaryKey().tableEquals(key)) {
				list.add(relation);
			}
		}
		return list.iterator();
	}

	public Iterator<BITableRelation> getImportConnectionIterator(String dbName, String schema, String tableName, String dbLink) {
		return getImportConnectionIterator(new BITableKey(dbName, schema, tableName, dbLink));
	}

	/**
	 * 这张表自己到自己的关联
	 */
	public Iterator<BITableRelation> getImportSelfConnectionIterator(BITableKey key) {
		List<BITableRelation> list = new ArrayList<BITableRelation>();
		for (BITableRelation relation : copyRelations()) {
			if (relation.isSelfRelation() && relation.getPrimaryKey().tableEquals(key)) {
				list.add(relation);
			}
		}
		return list.iterator();
	}

	/**
	 * 以这张表为外键表的关联
	 */
	public Iterator<BITableRelation> getForeignConnectionIterator(BITableKey key) {
		List<BITableRelation> list = new ArrayList<BITableRelation>();
		for (BITableRelation relation : copyRelations()) {
			if (relation.getForeignKey().tableEquals(key)) {
				list.add(relation);
			}
		}
		return list.iterator();
	}

	public Iterator<BITableRelation> getForeignConnectionIterator(String dbName, String schema, String tableName, String dbLink) {
		return getForeignConnectionIterator(new BITableKey(dbName, schema, tableName, dbLink));
	}

	public boolean isPrimayKey(String dbName, String schema, String tableName, String dbLink, String fieldName) {
		BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
		for (BITableRelation relation : copyRelations()) {
			// Field names match ignoring case, and a null fieldName never matches, so the method
			// returns false rather than throwing.
			if (relation.getPrimaryKey().tableEquals(key) && fieldName != null && fieldName.equalsIgnoreCase(relation.getPrimaryKey().getFieldName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isForeignKey(String dbName, String schema, String tableName, String dbLink, String fieldName) {
		BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
		for (BITableRelation relation : copyRelations()) {
			if (relation.getForeignKey().tableEquals(key) && fieldName != null && fieldName.equalsIgnoreCase(relation.getForeignKey().getFieldName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The copy is taken under the lock so addRelation cannot change the list mid-copy; callers
	 * then iterate the copy without holding the lock.
	 */
	private synchronized List<BITableRelation> copyRelations() {
		return new ArrayList<BITableRelation>(relations);
	}

	/**
	 * 没有设置显示名的表给出一个空的
	 */
	public synchronized BITableTranslater getTableTranslater(String dbName, String schema, String tableName) {
		// The key is built with a null dbLink, the same way readXML stores Translation entries, so
		// lookups and stored keys agree.
		BITableTranslater translater = translaters.get(new BITableKey(dbName, schema, tableName, null));
		// A fresh empty translater has null names, so callers get null display names instead of a
		// null translater.
		return translater == null ? new BITableTranslater() : translater;
	}

	public BIFieldRelation getFieldRelation() {
		return fieldRelation;
	}

	public BILoginUserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	public synchronized boolean isIncrementalUpdate(BITableKey key) {
		for (BIIncrementalUpdateTable table : incrementalTables) {
			if (table.tableEquals(key)) {
				return true;
			}
		}
		return false;
	}

	public synchronized BIIncrementalUpdateTable[] getIncrementalUpdateTables() {
		return incrementalTables.toArray(new BIIncrementalUpdateTable[incrementalTables.size()]);
	}

	/**
	 * Called once per element while the file is read. Elements that are not child nodes, such as
	 * the root, are ignored, and unknown tags fall through every branch with no change.
	 */
	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tag = reader.getTagName();
		if ("Relation".equals(tag)) {
			// Slot 0 collects the Primary child and slot 1 the Foreign child; other child tags get
			// index -1 and are skipped.
			final BITableRelation.BITableField[] fields = new BITableRelation.BITableField[2];
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						int i = "Primary".equals(reader.getTagName()) ? 0 : "Foreign".equals(reader.getTagName()) ? 1 : -1;
						if (i >= 0) {
							fields[i] = new BITableRelation.BITableField(reader.getAttrAsString("connection_name", null),
									reader.getAttrAsString("schema_name", null), reader.getAttrAsString("table_name", null),
									reader.getAttrAsString("dbLink", null), reader.getAttrAsString("field_name", null));
						}
					}
				}
			});
			// A relation is added only when both ends were found, so a Relation element missing
			// either child is dropped.
			if (fields[0] != null && fields[1] != null) {
				addRelation(new BITableRelation(fields[0], fields[1]));
			}
		} else if ("Translation".equals(tag)) {
			final BITableTranslater translater = new BITableTranslater(reader.getAttrAsString("name", null));
			// A later Translation for the same table replaces the earlier value in the map, while
			// the LinkedHashMap keeps the first insertion position for writing.
			translaters.put(new BITableKey(reader.getAttrAsString("connection_name", null), reader.getAttrAsString("schema_name", null),
					reader.getAttrAsString("table_name", null), null), translater);
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "Field".equals(reader.getTagName())) {
						translater.putFieldName(reader.getAttrAsString("name", null), reader.getAttrAsString("text", null));
					}
				}
			});
		} else if (BIIncrementalUpdateTable.XML_TAG.equals(tag)) {
			BIIncrementalUpdateTable table = new BIIncrementalUpdateTable();
			reader.readXMLObject(table);
			incrementalTables.add(table);
		} else if ("FieldRelation".equals(tag)) {
			// A malformed json attribute is logged and skipped so the remaining elements still
			// load. An absent attribute yields "{}", whose missing kind makes BIFieldRelation.add
			// ignore it.
			try {
				fieldRelation.add(new JSONObject(reader.getAttrAsString("json", "{}")));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else if ("LoginUserInfo".equals(tag)) {
			loginUserInfo = new BILoginUserInfo(new BITableDataSource(reader.getAttrAsString("connection_name", null),
					reader.getAttrAsString("schema_name", null), reader.getAttrAsString("table_name", null),
					reader.getAttrAsString("dbLink", null)), reader.getAttrAsString("user_field", null));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("BIConnectionManager");
		// Relations are written from a snapshot; translaters and incremental tables are written
		// inside the lock because they are iterated directly.
		for (BITableRelation relation : copyRelations()) {
			writer.startTAG("Relation");
			writeField(writer, "Primary", relation.getPrimaryKey());
			writeField(writer, "Foreign", relation.getForeignKey());
			writer.end();
		}
		synchronized (this) {
			for (Map.Entry<BITableKey, BITableTranslater> entry : translaters.entrySet()) {
				BITableKey key = entry.getKey();
				writer.startTAG("Translation").attr("connection_name", key.getDbName()).attr("schema_name", key.getSchema())
						.attr("table_name", key.getTableName()).attr("name", entry.getValue().getTableName4View());
				for (Map.Entry<String, String> field : entry.getValue().getFieldNames().entrySet()) {
					writer.startTAG("Field").attr("name", field.getKey()).attr("text", field.getValue()).end();
				}
				writer.end();
			}
			for (BIIncrementalUpdateTable table : incrementalTables) {
				table.writeXML(writer);
			}
		}
		try {
			// Each added field becomes its own FieldRelation element carrying the JSON from
			// asJSONList, which readXML feeds back through add. If building the list fails, no
			// FieldRelation elements are written and the error is logged.
			for (JSONObject jo : fieldRelation.asJSONList()) {
				writer.startTAG("FieldRelation").attr("json", jo.toString()).end();
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// Login info is written only when a table source is set, since its attributes come from
		// that source.
		if (loginUserInfo != null && loginUserInfo.getTableDataSource() != null) {
			BITableDataSource source = loginUserInfo.getTableDataSource();
			writer.startTAG("LoginUserInfo").attr("connection_name", source.getDbName()).attr("schema_name", source.getSchema())
					.attr("table_name", source.getTableName()).attr("dbLink", source.getDBLink())
					.attr("user_field", loginUserInfo.getUserNameField()).end();
		}
		writer.end();
	}

	/**
	 * Writes one end of a relation with the attribute names that the Relation branch of readXML
	 * reads back.
	 */
	private static void writeField(XMLPrintWriter writer, String tag, BITableRelation.BITableField field) {
		writer.startTAG(tag).attr("connection_name", field.getDbName()).attr("schema_name", field.getSchema())
				.attr("table_name", field.getTableName()).attr("dbLink", field.getDBLink()).attr("field_name", field.getFieldName()).end();
	}
}
