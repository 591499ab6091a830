/*
 * Adds a field name to the table definition, with copy, clone, JSON read and write, and a dotted
 * text form. parseJSON sets only the properties whose keys are present. createJSON starts from the
 * parent's JSON, then asks the connection manager singleton for a translator for this connection,
 * schema and table. It uses that translator to add display names for the field and table, plus a
 * short pinyin form. Display names fall back to the raw field name when translation yields null.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.pinyin.PinyinHelper;

/**
 * Definition of a table field, giving its name and its translated display name.
 */
public abstract class BIAbstractFieldDefine extends BIAbstractTableDefine implements BIFieldDefine, JSONTransform, Cloneable {
    private static final long serialVersionUID = -3365038431375696377L;
    
    private String fieldName;

    public BIAbstractFieldDefine() {
        // The default is an empty string rather than null, so a new instance already has a
        // non-null field name.
        fieldName = "";
    }
    
    public BIAbstractFieldDefine(BIAbstractFieldDefine define){
    	super(define);
    	this.setFieldName(define.getFieldName());
    }

    public void setFieldName(String fName) {
        fieldName = fName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldName4View(BITableTranslater table){
        String fn = table.translateFieldName(fieldName);
        // Falls back to the stored name when the translator has no mapping, so the result is
        // non-null whenever fieldName is.
        return fn != null? fn:fieldName;
    }
    
    public Object clone() {
    	BIAbstractFieldDefine column = (BIAbstractFieldDefine) super.clone();
    	column.fieldName = this.fieldName;
    	return column;
    }
    
    public void parseJSON(JSONObject jo) throws Exception {
    	// Missing keys leave the current values untouched, so a partial object updates only some
    	// properties. The parent setters called here also drop the cached table key.
    	if(jo.has("field_name")) this.setFieldName(jo.getString("field_name"));
    	if(jo.has("connection_name")) this.setDbName(jo.getString("connection_name"));
        if(jo.has("table_name")) this.setTableName(jo.getString("table_name"));
        if(jo.has("schema_name")) this.setSchema(jo.getString("schema_name"));
        if(jo.has("dbLink")) this.setDBLink(jo.getString("dbLink"));
    }

	public JSONObject createJSON() throws Exception {
    	String connectionName = this.getDbName();
        String schema = this.getSchema();
        String tableName = this.getTableName();
        BIConnectionManager bcm = BIConnectionManager.getInstance();
        BITableTranslater table = bcm.getTableTranslater(connectionName, schema, tableName);

        JSONObject jo = super.createJSON();
        String fn = table.translateFieldName(this.getFieldName());
        jo.put("field_name_text", fn);
        // The pinyin is derived from the translated name when one exists. Otherwise it comes from
        // the raw field name, so it always reflects what is shown to the user.
        jo.put("py", fn==null?PinyinHelper.getShortPinyin(this.getFieldName()):PinyinHelper.getShortPinyin(fn));
        jo.put("field_name", this.getFieldName());
        jo.put("table_name_text", table.translateTableName(schema,tableName));
    	return jo;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(getDbName());
        sb.append(".");
        sb.append(getSchema());
        sb.append(".");
        sb.append(getTableName());
        // The DB link text comes from OracleDialect.getDBLinkValue and is appended straight after
        // the table name, with no dot added here.
        sb.append(OracleDialect.getDBLinkValue(getDBLink()));
        sb.append(".");
        sb.append(getFieldName());
        return sb.toString();
    }
}
