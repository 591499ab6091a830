/*
 * Base for connection log entries bound to one ColumnFieldKey (connection, schema, table, field
 * and relations), saved as XML attributes and turned into JSON for display. Subclasses supply
 * getTime, and isRunning defaults to false. writeXML stores the relations as a JSON array passed
 * through CodeUtils.passwordEncode and readXML undoes it with passwordDecode, so the two must stay
 * in step.
 */
package com.fr.bi.log;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONCreator;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

abstract public class BIConnectionLog implements XMLable, JSONCreator {
	private static final long serialVersionUID = -2070752465678168368L;
	private ColumnFieldKey ck;
	
	public BIConnectionLog(ColumnFieldKey ck) {
		super();
		setColumnFieldKey(ck);
	}
	
	public BIConnectionLog() {
		super();
	}

	public ColumnFieldKey getColumnFieldKey(){
		return ck;
	}
	
	public void setColumnFieldKey(ColumnFieldKey ck){
		this.ck = ck;
	}


	public abstract long getTime();

	public boolean isRunning() {
		return false;
	}	
	
	public void readXML(XMLableReader reader) {
		// Connection, table and field default to empty strings, while schema and dbLink default to
		// null.
		String con = reader.getAttrAsString("connection_name", "");
		String schemaName = reader.getAttrAsString("schema_name", null);
		String tabName = reader.getAttrAsString("table_name", "");
		String myMap = reader.getAttrAsString("field_name", "");
		String link = reader.getAttrAsString("dbLink", null);
		try{
			// The relation text is decoded before it is parsed as a JSON array, and each element
			// becomes one BITableRelation.
			JSONArray ja = new JSONArray(CodeUtils.passwordDecode(reader.getAttrAsString("relation", "[]")));
			BITableRelation[] relations = new BITableRelation[ja.length()];
			for (int i = 0; i < ja.length(); i++) {
				relations[i] = new BITableRelation();
				relations[i].parseJSON(ja.getJSONObject(i));
			}
			// The key is replaced only after every relation parses; any exception is swallowed and
			// leaves the earlier key untouched.
			ck = new ColumnFieldKey(new BITableRelation.BITableField(con, schemaName, tabName, myMap, link), relations);
		}catch(Exception e){
			//do nothing
		}		
	}

	public void writeXML(XMLPrintWriter writer) {
		 // A null key writes no attributes at all.
		 if (ck != null) {
			 
			 writer.attr("connection_name", ck.getDbName());
			 writer.attr("schema_name", ck.getSchema());
	         writer.attr("table_name", ck.getTableName());
	         writer.attr("field_name", ck.getFieldName());
	         writer.attr("dbLink", ck.getDBLink());
	         BITableRelation[] relations = ck.getRelations();
	         JSONArray ja = new JSONArray();
	         for (int i = 0; i < relations.length; i++) {
	             // A relation that fails to serialize is skipped, so the stored list can be
	             // shorter than the key's.
	             try{
	            	 ja.put(relations[i].createJSON());
	             }catch(Exception e){
	            	 //do nothing
	             }
	         }
	         writer.attr("relation", CodeUtils.passwordEncode(ja.toString()));
	     }
	}
	
	public JSONObject createJSON() throws Exception{
		JSONObject jo = new JSONObject();
        // A null key gives an empty JSON object.
        if(ck!=null) {
         	// The translater supplies display texts, which are sent as field_name_text and
         	// table_name_text next to the raw names.
         	BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(ck.getDbName(), ck.getSchema(), ck.getTableName());
	        jo.put("field_name_text", translater.translateFieldName(ck.getFieldName()));
        	
        	jo.put("connection_name", ck.getDbName())
			.put("schema_name",ck.getSchema())
			.put("table_name", ck.getTableName())
			.put("field_name", ck.getFieldName())
			.put("table_name_text", translater.translateTableName(ck.getSchema(),ck.getTableName()));        	
        	
        	BITableRelation[] relations = ck.getRelations();
        	JSONArray ja = new JSONArray();
        	for (int j = 0; j < relations.length; j++) {
        		// Unlike writeXML, a relation error here propagates, and the array is stored
        		// unencoded.
        		ja.put(relations[j].createJSON());
        	}
    		jo.put("relation", ja);
        } 
        return jo;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    
}
