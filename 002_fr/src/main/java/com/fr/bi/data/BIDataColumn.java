/*
 * Describes one column of a source table for the BI layer. Its connection, schema, table and field
 * names come from the shared field-definition base, and this class adds a type code derived from
 * the class type, a size, a change-detection hash and the relation path used to reach the column.
 * createJSON and parseJSON round-trip those extra values under fixed keys. createColumnKey turns
 * the column into a cube column key that carries its relations, and hasPackageAccessiblePrivilege
 * checks a design session against the packages that hold the column's table.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;

import java.io.Serializable;
import java.util.Iterator;

public class BIDataColumn extends BIAbstractFieldDefine implements Serializable {
    private static final long serialVersionUID = 1869519458089727759L;
    private int type;
    private int classType;
    private int column_size;
    private BITableRelation[] relationList;
    /**
     * Hash recorded when the column was read; isColumnChanged compares it with the value kept in a
     * field group relation. Columns built with the six-argument constructor carry 0.
     */
    private int hashCodeFeature;
    /**
     * Transient cache for getPYName, so it is empty again after deserialization and is recomputed
     * on first use.
     */
    private transient String pyHeadName;

    /**
     * Computes the short pinyin of the translated display name on the first call and returns that
     * cached text afterwards, even if a different translater is passed later.
     */
    public String getPYName(BITableTranslater translater) {
        if (pyHeadName == null) {
            pyHeadName = PinyinHelper.getShortPinyin(getFieldName4View(translater));
        }
        return pyHeadName;
    }

    public BIDataColumn() {

    }

    /**
     * Stores a change hash of 0; the column type is still derived from colClassType by the chained
     * constructor.
     */
    public BIDataColumn(String dbName, String schemaName, String tableName, String colName, int colClassType, int column_size) {
        this(dbName, schemaName, tableName, colName, colClassType, column_size, 0);
    }

    private BIDataColumn(String dbName, String schemaName, String tableName, String colName, int colClassType, int type, int column_size, int colHashCode) {

        setDbName(dbName);
        setSchema(schemaName);
        setTableName(tableName);
        setFieldName(colName);
        setClassType(colClassType);
        setType(type);
        this.column_size = column_size;
        this.hashCodeFeature = colHashCode;
    }

    /**
     * Derives the type code from the class type through BIDataUtils.checkColumnTypeFromClass, so
     * callers cannot set the two independently; the private constructor then assigns every value.
     */
    public BIDataColumn(String dbName, String schemaName, String tableName, String colName, int colClassType, int column_size, int colHashCode) {

        this(dbName, schemaName, tableName, colName, colClassType, BIDataUtils.checkColumnTypeFromClass(colClassType), column_size, colHashCode);
    }

    public boolean isColumnChanged(BIFieldGroupRelation relation) {

        return (hashCodeFeature != relation.getColumnChangedHashCode());
    }

    public int getColumnSize() {

        return column_size;
    }

    /**
     * Adds this class's values to the base JSON. target_relation is written only when a relation
     * list is set, so a column without relations has no such key rather than an empty array.
     */
    public JSONObject createJSON() throws Exception {

        JSONObject jo = super.createJSON();
        jo.put("field_type", getType());
        jo.put("column_size", column_size);
        jo.put("classType", getClassType());
        jo.put("hashCodeFeature", hashCodeFeature);
        JSONArray ja = new JSONArray();
        if (relationList != null) {
            for (int i = 0, len = relationList.length; i < len; i++) {
                ja.put(relationList[i].createJSON());
            }
            jo.put("target_relation", ja);
        }
        return jo;
    }

    public void setRelation(BITableRelation[] b) {

        relationList = b;
    }

    public BITableRelation[] getRelationList() {

        return relationList;
    }

    /**
     * Each key is optional and a missing key leaves the current value untouched, so parsing onto
     * an existing column merges values rather than resetting them.
     */
    public void parseJSON(JSONObject jo) throws Exception {

        super.parseJSON(jo);
        if (jo.has("field_type")) {
            setType(jo.getInt("field_type"));
        }
        if (jo.has("classType")) {
            setClassType(jo.getInt("classType"));
        }
        if (jo.has("hashCodeFeature")) {
            hashCodeFeature = jo.getInt("hashCodeFeature");
        }
        if (jo.has("column_size")) {
            column_size = jo.getInt("column_size");
        }
        // The relation list is replaced only when target_relation holds an array; any other value
        // keeps the previous list.
        if (jo.has("target_relation")) {
            Object ja = jo.get("target_relation");
            if (ja instanceof JSONArray) {
                int len = ((JSONArray) ja).length();
                relationList = new BITableRelation[len];
                for (int i = 0; i < len; i++) {
                    relationList[i] = new BITableRelation();
                    relationList[i].parseJSON(((JSONArray) ja).getJSONObject(i));
                }
            }
        }
    }

    /**
     * Two columns are equal when field name, type, change hash, connection name, table name and DB
     * link all match; schema, class type, size and relations are not compared.
     */
    public boolean equals(Object o) {

        if (o instanceof BIDataColumn) {
            return (ComparatorUtils.equals((((BIDataColumn) o).getFieldName()), getFieldName())
                    && (((BIDataColumn) o).getType() == getType())
                    && (((BIDataColumn) o).hashCodeFeature == hashCodeFeature)
                    && ComparatorUtils.equals((((BIDataColumn) o).getDbName()), getDbName())
                    && ComparatorUtils.equals((((BIDataColumn) o).getTableName()), getTableName())
                    && ComparatorUtils.equals((((BIDataColumn) o).getDBLink()), getDBLink()));
        }
        return false;
    }

    private void setType(int type) {

        this.type = type;
    }

    public int getType() {

        return type;
    }

    public void setClassType(int classType) {

        this.classType = classType;
    }

    public int getClassType() {

        return classType;
    }

    public Object clone() {

        return (BIDataColumn) super.clone();
    }

    /**
     * Asks the cube index loader for this column's key and attaches this column's relation list to
     * it.
     */
    public ColumnKey createColumnKey() {
        ColumnKey key = CubeIndexLoader.getInstance().createColumnKey(this);
        key.setRelationList(this.relationList);
        return key;
    }

    /**
     * Walks the packages that contain this column's table key and returns true at the first one
     * the session may analyse; when no package matches, the answer is false.
     */
    public boolean hasPackageAccessiblePrivilege(BIDesignSessionIDInfo info) {
        Iterator it = CubeManager.getCubeManager().getPackageNameIterator(this.createKey());
        while (it.hasNext()) {
            if (info.isPackAvailableForDesign((String) it.next())) {
                return true;
            }
        }
        return false;
    }
}
