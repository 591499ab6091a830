/*
 * Holds a table's connection name, schema, table name and DB link, plus a lazily built BITableKey.
 * Every setter and clone clears that key, so it never describes stale values. equals and hashCode
 * compare connection and table case-insensitively, compare the schema after schemaNullCheck
 * normalization, and compare the DB link exactly. tableEquals instead compares all four
 * case-insensitively and accepts any subclass. createJSON writes the four properties under the
 * same keys the field subclass reads back.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONCreator;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * Definition of a table: connection, schema, table name and DB link.
 */
public abstract class BIAbstractTableDefine implements BITableDefine, JSONCreator, Serializable {
    private static final long serialVersionUID = 9196168550564527877L;

    private String dbName;
    private String tableName;
    /**
     *这里其实是模式名，可能没有
     */
    private String schema;
    
    private String dbLink;
    
    /**
     * Transient, so it is not serialized. After deserialization createKey rebuilds it on first
     * use.
     */
    private transient BITableKey key;

    public BIAbstractTableDefine() {
    }
    
    /**
     * The copy goes through the setters, so the schema is normalized again and the new key starts
     * out null.
     */
    public BIAbstractTableDefine(BIAbstractTableDefine table){
    	this.setDbName(table.getDbName());
    	this.setSchema(table.getSchema());
    	this.setTableName(table.getTableName());
    	this.setDBLink(table.getDBLink());
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
        key = null;
    }

    public String getDbName() {
        return dbName;
    }

    public void setTableName(String tName) {
        tableName = tName;
        key = null;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public Object clone() {
        BIAbstractTableDefine table = null;
        try {
            table = (BIAbstractTableDefine) super.clone();
        } catch (CloneNotSupportedException e) {
            // If Object.clone refuses, the same instance is returned instead of a copy.
            return this;
        }
        table.dbName = dbName;
        table.tableName = tableName;
        table.schema = schema;
        // The copy gets no cached key and builds its own from its own fields on demand.
        table.key = null;
        table.dbLink = dbLink;
        return table;
    }

	@Override
	public BITableKey createKey() {
		// The key is built once and reused until a setter or clone resets it to null.
		if(key == null){
			key = new BITableKey(this);
		}
		return key;
	}

	public boolean tableEquals(Object obj) {
		if(obj instanceof BIAbstractTableDefine){
			BIAbstractTableDefine define = (BIAbstractTableDefine)obj;
			// Unlike equals, this ignores the runtime class and also ignores case in the DB link.
			return CubeUtils.stringEqualsIgnoreCase(this.getSchema(), define.getSchema())
				&& CubeUtils.stringEqualsIgnoreCase(this.getDbName(), define.getDbName())
				&& CubeUtils.stringEqualsIgnoreCase(this.getTableName(), define.getTableName())
				&& CubeUtils.stringEqualsIgnoreCase(this.getDBLink(),define.getDBLink());
		}
		return false;
	}

	/**
	 * Gets the DB link.
	 *
	 * @return the DB link
	 */
	public String getDBLink() {
		return dbLink;
	}

	/**
	 * Gets the schema.
	 *
	 * @return the schema
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Sets the schema.
	 *
	 * @param sname the new schema
	 */
	public void setSchema(String sname) {
		// Normalizes the schema before storing it: "sales" is stored as "SALES", and null or
		// "NULL" in any case is stored as null. getSchema therefore returns the normalized value.
		this.schema = schemaNullCheck(sname);
		key = null;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // An exact class match is required, so two different subclasses describing the same table
        // are never equal.
        if (getClass() != o.getClass()) return false;
        BIAbstractTableDefine other = (BIAbstractTableDefine)o;
        //大小写不敏感
        return (ComparatorUtils.equals(dbName == null ? null : dbName.toUpperCase(), other.dbName == null ? other.dbName : other.dbName.toUpperCase())
                && ComparatorUtils.equals(schemaNullCheck(schema), schemaNullCheck(other.schema))
                && ComparatorUtils.equals(tableName == null ? null : tableName.toUpperCase(), other.tableName == null ? null : other.tableName.toUpperCase())
        		&& ComparatorUtils.equals(this.getDBLink(),other.getDBLink()));
    }

    @Override
    public int hashCode() {
        // Mirrors equals by using the uppercased connection and table names, the normalized schema
        // and the raw link. For example, "db" and "DB" hash alike, keeping equal objects in the
        // same hash bucket.
        String s = schemaNullCheck(schema);
        String link = this.getDBLink();
        int result = dbName == null ? 0 : dbName.toUpperCase().hashCode();
        result = 31 * result + (s == null ? 0 : s.hashCode());
        result = 31 * result + (tableName == null ? 0 : tableName.toUpperCase().hashCode());
        result = 31 * result + (link == null ? 0 : link.hashCode());
        return result;
    }

    /**
     * 将schema转为大写，为空或为"null"时返回null
     * @param schema 待检测的schema
     */
    protected String schemaNullCheck(String schema){
    	if(schema == null || "null".equalsIgnoreCase(schema)){
    		return null;
    	}
        return schema.toUpperCase();
    }

	/**
	 * Sets the DB link.
	 *
	 * @param dbLink the new DB link
	 */
	public void setDBLink(String dbLink) {
		this.dbLink = dbLink;
		this.key = null;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Uses the raw fields, so any null part prints as "null".
		sb.append(dbName).append(".").append(schema).append(".").append(tableName).append(".").append(dbLink);
		return sb.toString();
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("connection_name", this.getDbName());
	    // The schema is written as stored, which means already uppercased or null.
	    jo.put("schema_name", this.getSchema());
	    jo.put("table_name", this.getTableName());
	    jo.put("dbLink", this.getDBLink());
	    return jo;
	}
}
