/*
 * Describes one database table in a BI business package, identified case-insensitively by
 * connection, schema, table name and database link. It keeps a map from field name to field
 * metadata that stays empty until a caller needs it, then is filled from the database's column
 * metadata, with each column marked usable unless it is a foreign key. The JSON builders combine
 * this map, or the cube index columns, with translated display names, pinyin initials and relation
 * data taken from the connection manager singleton. The map is written to and restored from XML,
 * and two sync methods push edited relations and usability flags back.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldIsometricUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 利用JDBC MetaData，获得每个字段的类型，用于BI取数据与显示
 *
 */
public class BIBusiTable implements XMLable {
	private static final long serialVersionUID = 5066669696811759639L;

	public static final String XML_TAG = "BIBusiTable";

    private String connectionName;

    /**
     * Pinyin initials of the translated table name, filled on the first getPYName call. Being
     * transient, it is not serialized.
     */
    private transient String pyHeadName;

    /**
     * Pinyin initials of the raw table name, filled on the first getPYFieldName call.
     */
    private transient String pyFieldHeadName;

    private String schemaName;

    /**
     * Starts empty rather than null. dbLink and schemaName may stay null.
     */
    private String tableName = "";

    private String dbLink = null;

    /**
     * Keyed by the field name exactly as the database or XML gives it. An empty map means "not
     * loaded yet", so several methods reload it from the database whenever it is empty.
     */
    private Map<String, BIBusiField> fields = new HashMap<String, BIBusiField>();

    /**
     * Computed once, from the package name given on the first call. Later calls return that cached
     * value even when they pass a different packageName.
     */
    public String getPYName(String packageName) {
        if (pyHeadName == null) {
            pyHeadName = PinyinHelper.getShortPinyin(getName4View(packageName));
        }
        return pyHeadName;
    }

    /**
     * Uses the raw table name, not the translated display name.
     */
    public String getPYFieldName() {
        if (pyFieldHeadName == null) {
            pyFieldHeadName = PinyinHelper.getShortPinyin(getName());
        }
        return pyFieldHeadName;
    }

    /**
     * The field map starts empty, so field metadata is fetched from the database on first use.
     */
    public static BIBusiTable createByConnectionNameAndTableName(
            String connectionName, String schema, String tableName, String dbLink) {
        BIBusiTable table = new BIBusiTable();
        table.connectionName = connectionName;
        table.schemaName = schema;
        table.tableName = tableName;
        table.dbLink = dbLink;
        return table;
    }

    /**
     * 获得业务表字段Java类型
     *
     * @param fieldName
     * @return 缺省无类型
     * @throws Exception
     */
    public int getBusiTableFieldType(String fieldName) throws Exception {
        // Stays -1 when no field of that name exists after loading.
        int type = -1;
        // A table with no columns leaves the map empty, so every call goes back to the database.
        if (fields.isEmpty()) {
            fields = synchronousFieldsInforFromDB();
        }
        BIBusiField field = fields.get(fieldName);
        if (field != null) {
            type = field.getFieldType();
        }

        return type;
    }

    public Iterator<Map.Entry<String, BIBusiField>> getFieldsIterator()
            throws Exception {
        // Same lazy load as getBusiTableFieldType, so iterating may hit the database and throw.
        if (fields.isEmpty()) {
            fields = synchronousFieldsInforFromDB();
        }
        return fields.entrySet().iterator();
    }

    /**
     * 从数据库同步字段信息，以数据库为标准来。
     *
     * @throws Exception
     */
    private Map<String, BIBusiField> synchronousFieldsInforFromDB()
            throws Exception {
        // Builds a new map instead of editing fields. The caller's assignment therefore replaces
        // the old map, along with any usability flags set on it earlier.
        Map<String, BIBusiField> tempFieldMap = new HashMap<String, BIBusiField>();
        BITable baseTable = new BITableDataSource(connectionName, schemaName,
                tableName, dbLink).getBaseBITable();

        // A missing base table is reported as a bare Exception with no message.
        if (baseTable == null) {
            throw new Exception();
        }

        List<BIBusiField> fieldList = new ArrayList<BIBusiField>();

        // Each column's SQL type is mapped to a Java class, and that class to the BI field type
        // code.
        int colCount = baseTable.getBIColumnLength();
        for (int i = 0; i < colCount; i++) {
            BIColumn colObj = baseTable.getBIColumn(i);
            fieldList.add(new BIBusiField(colObj.getColumnName(),
                    BIDataUtils.checkColumnTypeFromClass(BIDataUtils
                            .checkColumnClassTypeFromSQL(colObj.getType()))));
        }

        // Second pass: foreign-key columns are marked unusable. If two columns share a name, the
        // later one wins in the map.
        for (BIBusiField field : fieldList) {
            String fieldName = field.getFieldName();
            // 若是外键，用不了。
            field.setUsable(!BIConnectionManager.getInstance()
                    .isForeignKey(connectionName, schemaName, tableName, dbLink,
                            fieldName));
            tempFieldMap.put(fieldName, field);
        }
        return tempFieldMap;
    }

    /**
     * True only when the name is among the fields added through field relations for this table.
     * The name match is case-sensitive.
     */
    private boolean isFieldRelation(String fieldName) {
        BIAbstractFieldDefine[] relationList = BIConnectionManager
                .getInstance().getFieldRelation()
                .getAllAddedField(connectionName, schemaName, tableName, dbLink);
        for (int i = 0; i < relationList.length; i++) {
            if (relationList[i].getFieldName().equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three cases. With no fields loaded, usable means not a foreign key. With a stored entry, its
     * own flag decides. Without one, only a relation-added field counts as usable, so any other
     * unknown name is rejected.
     */
    private boolean isFieldUsable(String fieldName) {
        if (fields.size() == 0) {
            return !BIConnectionManager.getInstance().isForeignKey(
                    connectionName, schemaName, tableName, dbLink, fieldName);
        } else {
            BIBusiField field = fields.get(fieldName);
            if (field != null) {
                return field.isUsable();
            } else {
                return isFieldRelation(fieldName);
            }
        }
    }

    /**
     * Unknown names are ignored silently. The map is not loaded first, so on an unloaded table
     * this does nothing.
     */
    private void setFieldUsability(String fieldName, boolean isUsable) {
        BIBusiField field = fields.get(fieldName);
        if (field != null) {
            field.setUsable(isUsable);
        }
    }

    /**
     * Returns the fields sorted by name ignoring case, e.g. "amount", "ID", "name". Names that
     * differ only by case keep HashMap iteration order, since Collections.sort is stable.
     */
    private BIBusiField[] getFieldsArray() {
        List<BIBusiField> list = new ArrayList<BIBusiField>();
        Iterator ite = fields.keySet().iterator();
        while (ite.hasNext()) {
            list.add(fields.get(ite.next()));
        }
        Collections.sort(list, new Comparator<BIBusiField>() {
            @Override
            public int compare(BIBusiField o1, BIBusiField o2) {
                return o1.getFieldName().compareToIgnoreCase(o2.getFieldName());
            }
        });
        return list.toArray(new BIBusiField[list.size()]);
    }

    public String getSchema() {
        return schemaName;
    }

    public String getName() {
        return tableName;
    }

    /**
     * Falls back to the raw table name when the translater returns null.
     */
    public String getName4View(String packageName) {
		String finalName = BIConnectionManager.getInstance().getTableTranslater(packageName, schemaName, tableName)
				.translateTableName(schemaName, tableName);
        return finalName != null ? finalName : tableName;
    }

    /**
     * Builds the same keys as asJsonWithTableSummaryInfor, but "py" here is the pinyin of the raw
     * table name. The translater is looked up with the connectionName argument, not the field.
     */
    public JSONObject asJsonWithTableInfor(String packageName,
                                           String connectionName) throws JSONException {

        String py = getPYFieldName();

        BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);

        // The "incremental" key is added only when true; otherwise it is absent rather than false.
        boolean isIncrementalUpdate = BIConnectionManager.getInstance().isIncrementalUpdate((new BITableKey(connectionName, schemaName, tableName, dbLink)));

        JSONObject jo = new JSONObject()
                .put("package_name", packageName)
                .put("connection_name", connectionName)
                .put("table_name", tableName)
                .put("schema_name", schemaName)
        					.put("table_name_text",
        							translater.translateTableName(schemaName, tableName))
                .put("dbLink", dbLink)
                .put("py",
                        py);
        if (isIncrementalUpdate) {
            jo.put("incremental", true);
        }

        return jo;
    }

    /**
     * 对给定的业务包，返回包含该表数据的JSON格式
     */
    public JSONObject asJsonWithTableSummaryInfor(String packageName,
                                                  String connectionName) throws JSONException {

        // Pinyin of the translated name, cached from the first getPYName call; connectionName is
        // what is passed as its package name.
        String py = getPYName(connectionName);

        BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);

        boolean isIncrementalUpdate = BIConnectionManager.getInstance().isIncrementalUpdate((new BITableKey(connectionName, schemaName, tableName, dbLink)));

        JSONObject jo = new JSONObject()
                .put("package_name", packageName)
                .put("connection_name", connectionName)
                .put("table_name", tableName)
                .put("schema_name", schemaName)
                .put("table_name_text", translater.translateTableName(schemaName, tableName))
                .put("dbLink", dbLink)
                .put("py", py);
        if (isIncrementalUpdate) {
            jo.put("incremental", true);
        }
        return jo;
    }

    /**
     * Returns two relation lists. foreign_array comes from getForeignConnectionIterator and
     * primary_array from getImportConnectionIterator. Each entry holds both the primary-key and
     * foreign-key field JSON.
     */
    public JSONObject asJsonWithTableRelations(final String packageName,
                                               String connectionName) throws Exception {
        BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);
        JSONObject jo = new JSONObject()
                .put("package_name", packageName)
                .put("connection_name", connectionName)
                .put("table_name", tableName)
                .put("schema_name", schemaName)
                .put("dbLink", dbLink)
                .put("table_name_text",
                        translater.translateTableName(schemaName, tableName));
        JSONArray foreignArray = new JSONArray();
        JSONArray primaryArray = new JSONArray();
        Iterator<BITableRelation> foreignRelationIterator = BIConnectionManager
                .getInstance().getForeignConnectionIterator(connectionName,
                        schemaName, tableName, dbLink);

        Iterator<BITableRelation> primaryRelationIterator = BIConnectionManager
                .getInstance().getImportConnectionIterator(connectionName,
                        schemaName, tableName, dbLink);


        while (foreignRelationIterator.hasNext()) {
            JSONObject connectionJO = new JSONObject();
            BITableRelation tbCnt = foreignRelationIterator.next();

            connectionJO.put("primary", tbCnt.asJsonOfPrimaryKeyField());
            connectionJO.put("foreign", tbCnt.asJsonOfForeignKeyField());

            foreignArray.put(connectionJO);
        }

        while (primaryRelationIterator.hasNext()) {
            JSONObject connectionJO = new JSONObject();
            BITableRelation tbCnt = primaryRelationIterator.next();

            connectionJO.put("primary", tbCnt.asJsonOfPrimaryKeyField());
            connectionJO.put("foreign", tbCnt.asJsonOfForeignKeyField());

            primaryArray.put(connectionJO);
        }


        jo.put("foreign_array", foreignArray);
        jo.put("primary_array", primaryArray);
        return jo;
    }

    /**
     * Lists the usable columns of the cube table index, grouped by type code, for a dimension
     * picker. The index is looked up with packageName in the slot that asJsonWithFieldDetailInfor
     * fills with connectionName.
     */
    public JSONObject asJson4DimensionFieldPicker(String packageName)
            throws Exception {
        Iterator<String> packageNameIt = CubeManager.getCubeManager()
                .getPackageNameIterator(
                        new BITableKey(connectionName, schemaName, tableName, dbLink));
        // Only the first package name the cube manager reports for this table key is used, or null
        // when there is none. Every column gets that same value as package_name.
        String firstPackageId = null;
        if (packageNameIt.hasNext()) {
            firstPackageId = packageNameIt.next();
        }
        BIDataColumn[] columnArray = CubeIndexLoader.getInstance()
                .getTableIndex(packageName, schemaName, tableName, dbLink)
                .getColumn();
        JSONObject jo = new JSONObject();
        jo.put("table_name", tableName);
        // The raw table name is used here, not a translated one.
        jo.put("table_name_text", tableName);
        jo.put("schema_name", schemaName).put("dbLink", dbLink);
        JSONObject dimObject = new JSONObject();
        jo.put("fields", dimObject);
        JSONArray dArray = new JSONArray();
        JSONArray ndArray = new JSONArray();
        JSONArray operatArray = new JSONArray();

        // 按字段类型分组：1为数值，0为文本，3为日期
        dimObject.put(String.valueOf(1), dArray);
        dimObject.put(String.valueOf(0), ndArray);
        dimObject.put(String.valueOf(3), operatArray);

        // Columns failing isFieldUsable are skipped. Columns whose type is not 0, 1 or 3 are
        // dropped.
        for (int i = 0, count = columnArray.length; i < count; i++) {
            BIDataColumn column = columnArray[i];
            if (isFieldUsable(columnArray[i].getFieldName())) {
                if (column.getType() == 0) {
                    ndArray.put(column.createJSON().put("package_name",
                            firstPackageId));
                } else if (column.getType() == 1) {
                    dArray.put(column.createJSON().put("package_name",
                            firstPackageId));
                } else if (column.getType() == 3) {
                    operatArray.put(column.createJSON().put("package_name",
                            firstPackageId));
                }
            }
        }
        return jo;
    }

    public JSONObject asJsonWithFieldDetailInfor(String packageName,
                                                 String connectionName) throws Exception {
        // Unlike the dimension picker, every column gets the caller's packageName as package_name,
        // and the table name is translated.
        BITableIndex table = CubeIndexLoader.getInstance().getTableIndex(
                connectionName, schemaName, tableName, dbLink);
        BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName,
                tableName);
        BIDataColumn[] columnArray = table.getColumn();

        JSONObject jo = new JSONObject();
        jo.put("table_name", tableName);
        jo.put("table_name_text", translater.translateTableName(schemaName,
                tableName));
        jo.put("schema_name", schemaName).put("dbLink", dbLink);
        JSONObject dimObject = new JSONObject();
        jo.put("fields", dimObject);
        JSONArray dArray = new JSONArray();
        JSONArray ndArray = new JSONArray();
        JSONArray operatArray = new JSONArray();
        dimObject.put(String.valueOf(1), dArray);
        dimObject.put(String.valueOf(0), ndArray);
        dimObject.put(String.valueOf(3), operatArray);

        for (int i = 0, count = columnArray.length; i < count; i++) {
            BIDataColumn column = columnArray[i];
            if (isFieldUsable(columnArray[i].getFieldName())) {
                if (column.getType() == 0) {
                    ndArray.put(column.createJSON().put("package_name",
                            packageName));
                } else if (column.getType() == 1) {
                    dArray.put(column.createJSON().put("package_name",
                            packageName));
                } else if (column.getType() == 3) {
                    operatArray.put(column.createJSON().put("package_name",
                            packageName));
                }
            }
        }
        return jo;
    }

    /**
     * Appends this table's matching usable index columns to lists that callers share. Type 0 goes
     * to dimensions, 1 to operatorFields and 3 to numbers.
     */
    public void search4MatchedFieldViewName(BITableTranslater translater,
                                            String keyUpper, String packageName, String connectionName, List<JSONObject> dimensions,
                                            List<JSONObject> numbers, List<JSONObject> operatorFields) throws Exception {
        // 按索引中的字段判断显示名或拼音是否匹配
        BITableIndex table = CubeIndexLoader.getInstance().getTableIndex(
                connectionName, schemaName, tableName, dbLink);
        BIDataColumn[] columnArray = table.getColumn();

        // A column matches when keyUpper occurs in its upper-cased display name or pinyin.
        // keyUpper must already be upper-case, and an empty key matches every column.
        for (int i = 0, count = columnArray.length; i < count; i++) {
            BIDataColumn column = columnArray[i];
            String fieldNameObj = columnArray[i].getFieldName4View(translater);
            String fieldPY = columnArray[i].getPYName(translater);
            if (fieldNameObj.toUpperCase().indexOf(keyUpper) < 0
                    && fieldPY.toUpperCase().indexOf(keyUpper) < 0) {
                continue;
            }
            if (isFieldUsable(columnArray[i].getFieldName())) {
                // Each list is locked only while adding, so several tables can be searched at once
                // into the same lists. Other type codes are dropped.
                switch (column.getType()) {
                    case 0: {
                        synchronized (dimensions) {
                            dimensions.add(
                                    column.createJSON().put("package_name", packageName)
                            );
                        }
                        break;
                    }
                    case 1: {
                        synchronized (operatorFields) {
                            operatorFields.add(
                                    column.createJSON().put("package_name", packageName)
                            );
                        }
                        break;
                    }
                    case 3: {
                        synchronized (numbers) {
                            numbers.add(
                                    column.createJSON().put("package_name", packageName));
                        }
                        break;
                    }

                }

            }
        }
    }

    public JSONObject asJsonWithFieldDetailInfor4BIConfigure(
            String packageName, String connectionName, boolean refresh) throws Exception {
        BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);
        // Reloading discards usability flags set before. The business-pack manager resource is
        // then written through the current environment so the reloaded fields are stored.
        if (fields.size() == 0 || refresh) {
            fields = synchronousFieldsInforFromDB();
            FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        }
        JSONObject jo = new JSONObject();
        jo.put("table_name", tableName);
        jo.put("table_name_text",
                translater.translateTableName(schemaName, tableName));
        jo.put("schema_name", schemaName).put("dbLink", dbLink);
        JSONArray fieldsArray = new JSONArray();

        // The sorted array gives the fields a case-insensitive name order in the output.
        BIBusiField[] fieldsArr = getFieldsArray();

        for (int i = 0; i < fieldsArr.length; i++) {
            BIBusiField field = fieldsArr[i];
            JSONObject fieldJO = asJsonWithOneFieldDetailInfor(packageName, connectionName,
                    field.getFieldName(), translater.translateFieldName(field.getFieldName()), field.getFieldType(),
                    translater);
            // "join_analyse" carries the usability flag, the same key synchronousFieldsUsability
            // reads back.
            fieldJO.put("join_analyse", field.isUsable());

            // A fresh iterator is taken for each field because the previous one is used up. Only
            // the first relation whose foreign key matches this field sets primary_key.
            Iterator<BITableRelation> foreignConnectionIt = BIConnectionManager
                    .getInstance().getForeignConnectionIterator(
                            connectionName, schemaName, tableName, dbLink);
            while (foreignConnectionIt.hasNext()) {
                BITableRelation tcObj = foreignConnectionIt.next();
                if (tcObj.matchByForeignKeyField(field.getFieldName())) {
                    fieldJO.put("primary_key", tcObj.asJsonOfPrimaryKeyField());
                    break;
                }
            }

            fieldsArray.put(fieldJO);
        }

        BIFieldGroupRelation[] groupArray = BIConnectionManager.getInstance()
                .getFieldRelation()
                .getFieldGroupRelation(connectionName, schemaName, tableName, dbLink);

        JSONArray groupRelationArray = new JSONArray();

        for (int i = 0; i < groupArray.length; i++) {
            groupRelationArray.put(groupArray[i].asJsonObject());
        }

        BIFieldFormulaRelation[] formulaFields = BIConnectionManager
                .getInstance().getFieldRelation()
                .getFieldFormulaRelation(connectionName, schemaName, tableName, dbLink);

        JSONArray formulaArray = new JSONArray();

        for (int i = 0; i < formulaFields.length; i++) {
            formulaArray.put(formulaFields[i].asJsonObject());
        }

        // The union relation may be null, in which case "union_relation" is left out of the
        // result.
        BIFieldUnionRelation fieldUnionRelation = BIConnectionManager
                .getInstance().getFieldRelation().getFieldUnionRelation(connectionName, schemaName, tableName, dbLink);

        jo.put("fields", fieldsArray);
        jo.put("group_relation", groupRelationArray);
        jo.put("formula_relation", formulaArray);
        if (fieldUnionRelation != null) {
            jo.put("union_relation", fieldUnionRelation.asJsonObject());
        }

        return jo;
    }

    /**
     * "py" comes from the display name when there is one, otherwise from the raw field name. The
     * field type is written as a string, e.g. "1".
     */
    private JSONObject asJsonWithOneFieldDetailInfor(String packageName, String connectionName,
                                                     String fieldName, String viewFieldName, int fieldType, BITableTranslater translater)
            throws JSONException {
        return new JSONObject().put("package_name", packageName)
                .put("connection_name", connectionName)
                .put("table_name", tableName)
                .put("table_name_text",
                        translater.translateTableName(schemaName, tableName))
                .put("schema_name", schemaName).put("dbLink", dbLink)
                .put("field_name", fieldName).put("field_name_text", viewFieldName)
                .put("py", viewFieldName == null ? PinyinHelper.getShortPinyin(fieldName) : PinyinHelper.getShortPinyin(viewFieldName))
                .put("field_type", String.valueOf(fieldType));
    }

    /**
     * All four identity parts are compared ignoring case, matching the case-folded hash in
     * hashCode. The field map takes no part in equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        return obj instanceof BIBusiTable
                && CubeUtils
                .stringEqualsIgnoreCase(connectionName,
                        ((BIBusiTable) obj).connectionName)
                && CubeUtils.stringEqualsIgnoreCase(tableName,
                ((BIBusiTable) obj).tableName)
                && CubeUtils.stringEqualsIgnoreCase(schemaName,
                ((BIBusiTable) obj).schemaName)
                && CubeUtils.stringEqualsIgnoreCase(dbLink,
                ((BIBusiTable) obj).dbLink);
    }

    @Override
    public int hashCode() {
        // Combines the four folded hashes in the same order equals compares them, e.g.
        // h(conn)*31^3 + h(table)*31^2 + h(schema)*31 + h(dbLink).
        int result = ignoreCaseHash(connectionName);
        result = 31 * result + ignoreCaseHash(tableName);
        result = 31 * result + ignoreCaseHash(schemaName);
        result = 31 * result + ignoreCaseHash(dbLink);
        return result;
    }

    /**
     * Folds each code point through upper and then lower case, so strings equal ignoring case hash
     * alike. For example, "Ab" and "aB" both give 31*97+98 = 3105, and null or "" give 0.
     */
    private static int ignoreCaseHash(String s) {
        int h = 0;
        // Stepping by charCount treats a surrogate pair as one code point.
        for (int i = 0; s != null && i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.codePointAt(i)));
        }
        return h;
    }

    // /////////////////////////////////////////////////////////////////////////////

    /*
     * 以下为序列化存储数据的方法
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Identity goes into attributes and each field becomes a child element, in HashMap
        // iteration order.
        writer.startTAG(XML_TAG).attr("connection_name", connectionName)
                .attr("table_name", tableName).attr("schema_name", schemaName).attr("dbLink", dbLink);
        Iterator it = fields.keySet().iterator();
        while(it.hasNext()) {
            BIBusiField field = fields.get(it.next());
            field.writeXML(writer);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // Missing attributes default to "" for connection and table, and to null for schema and
        // dbLink.
        connectionName = reader.getAttrAsString("connection_name", "");
        tableName = reader.getAttrAsString("table_name", "");
        schemaName = reader.getAttrAsString("schema_name", null);
        dbLink = reader.getAttrAsString("dbLink", null);
        // Clearing first keeps fields from an earlier read out of the reloaded map.
        fields.clear();
        reader.readXMLObject(new XMLReadable() {

            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    // Other child tags are ignored. A repeated field name keeps the last one read.
                    if (tagName.equals("BIBusiField")) {
                        BIBusiField field = new BIBusiField();
                        reader.readXMLObject(field);
                        fields.put(field.getFieldName(), field);
                    }
                }
            }
        });
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the identity strings and cached pinyin. The map is then rebuilt from
        // clones of each field, so changing a field on the copy leaves the original untouched.
        BIBusiTable cloned = (BIBusiTable) super.clone();
        cloned.fields = new HashMap<String, BIBusiField>();
        for (Map.Entry<String, BIBusiField> entry : fields.entrySet()) {
            cloned.fields.put(entry.getKey(), (BIBusiField) entry.getValue().clone());
        }
        return cloned;
    }

    protected void setNameJust4TestCase(String name) {
        tableName = name;
    }

    public void synchronousFieldRelation(String packageName,
                                         JSONArray groupRelationArray, JSONArray formulaRelationArray,
                                         JSONObject unionRelationObject) throws Exception {
        // Both arrays are fully parsed before anything is pushed, so a malformed entry throws
        // before the relation store changes.
        List<BIFieldGroupRelation> groupRelationList = new ArrayList<BIFieldGroupRelation>();
        List<BIFieldFormulaRelation> formulaRelationList = new ArrayList<BIFieldFormulaRelation>();

        for (int i = 0; i < groupRelationArray.length(); i++) {
            groupRelationList
                    .add(BIFieldGroupRelation.parseJson(groupRelationArray
                            .getJSONObject(i)));
        }
        for (int i = 0; i < formulaRelationArray.length(); i++) {
            formulaRelationList
                    .add(BIFieldFormulaRelation.parseJson(formulaRelationArray
                            .getJSONObject(i)));
        }

        // The pushes are keyed with packageName where the other lookups in this class use
        // connectionName.
        BIConnectionManager
                .getInstance()
                .getFieldRelation()
                .pushFieldGroupRelationsInATable(
                        packageName,
                        schemaName,
                        tableName,
                        dbLink,
                        groupRelationList
                                .toArray(new BIFieldGroupRelation[groupRelationList
                                        .size()]));

        BIConnectionManager
                .getInstance()
                .getFieldRelation()
                .pushFieldFormulaRelationsInATable(
                        packageName,
                        schemaName,
                        tableName,
                        dbLink,
                        formulaRelationList
                                .toArray(new BIFieldFormulaRelation[formulaRelationList
                                        .size()]));

        // The union relation kind is picked from the JSON keys. Without connection_name it is
        // removed. With parentid_field_name it is a two-field union. Otherwise field_length
        // selects the isometric kind, e.g. {"connection_name":…, "field_length":2}, and anything
        // else the plain one-field kind.
        if (unionRelationObject.has("connection_name")) {
            if (unionRelationObject.has("parentid_field_name")) {
                BIConnectionManager
                        .getInstance()
                        .getFieldRelation()
                        .pushFieldUnionRelation(
                                BITwoFieldUnionRelation
                                        .parseJson(unionRelationObject));
            } else if (unionRelationObject.has("field_length")) {
                BIConnectionManager
                        .getInstance()
                        .getFieldRelation()
                        .pushFieldUnionRelation(
                                BIOneFieldIsometricUnionRelation
                                        .parseJSON(unionRelationObject));
            } else {
                BIConnectionManager
                        .getInstance()
                        .getFieldRelation()
                        .pushFieldUnionRelation(
                                BIOneFieldUnionRelation
                                        .parseJson(unionRelationObject));
            }
        } else {
            // The removal key puts packageName in its first slot.
            BIConnectionManager
                    .getInstance()
                    .getFieldRelation()
                    .removeFieldUnionRelation(
                            new BITableKey(packageName, schemaName, tableName,
                                    dbLink));
        }
    }

    public void synchronousFieldsUsability(JSONArray fieldsUsabilityArray,
                                           String packageName) throws JSONException {
        // Each entry needs field_name and join_analyse, otherwise a JSONException stops the loop
        // with earlier entries already applied. Names not in the loaded map change nothing.
        int length = fieldsUsabilityArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject fieldUsability = fieldsUsabilityArray.getJSONObject(i);
            setFieldUsability(fieldUsability.getString("field_name"),
                    fieldUsability.getBoolean("join_analyse"));
        }
    }

    public String getDBLink() {
        return dbLink;
    }
}
