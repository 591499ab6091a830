/*
 * Names a table by connection, schema, table name and DB link, and resolves it to the objects
 * behind it: the original BI table, the data connection or server table data, and the field
 * relations stored for that table. A fixed connection-name literal marks server datasets, and isDB
 * decides which lookup getBaseBITable uses.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

public class BITableDataSource extends BIAbstractTableDefine implements JSONParser{
	private static final long serialVersionUID = 2873281222128687971L;

	public BITableDataSource(String dbName, String schemaName, String tableName,String dbLink){
		super.setDbName(dbName);
		super.setSchema(schemaName);
		super.setTableName(tableName);
		super.setDBLink(dbLink);
	}
	
	public BITableDataSource(){
		
	}
	
	//得到该表的原始的数据表
	public BITable getBaseBITable(){
		// Database tables are looked up by all four identifying values, server tables by table
		// name only.
		if(isDB()){
			return BIDataUtils.getDBTable(getDbName(), getSchema(), getTableName(), getDBLink());
		}else{
			return BIDataUtils.getServerBITable(getTableName());
		}
		
	}
	
	/**
	 * Any connection name other than the fixed literal counts as a database connection; only that
	 * literal routes getBaseBITable to server tables.
	 */
	public boolean isDB(){
		return !ComparatorUtils.equals("服务器数据集", getDbName());
	}
	
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Each key is optional and an absent one keeps the current value; connection_name fills
		// the connection name.
		if(jo.has("connection_name")){
			this.setDbName(jo.getString("connection_name"));
		}
		if(jo.has("schema_name")){
			this.setSchema(jo.getString("schema_name"));
		}
		if(jo.has("table_name")){
			this.setTableName(jo.getString("table_name"));
		}
		if(jo.has("dbLink")){
			this.setDBLink(jo.getString("dbLink"));
		}
		
	}
	
	/**
	 * Looks the connection up by the connection name in the global datasource manager.
	 */
	public Connection getConnection(){
		DatasourceManager dm = DatasourceManager.getInstance();
		Connection conn = dm.getConnection(getDbName());
		return conn;
	}

	/**
	 * Looks server table data up by table name in the global datasource manager.
	 */
	public TableData gerServerTableData(){
		DatasourceManager dm = DatasourceManager.getInstance();
		TableData td = dm.getTableData(getTableName());
		return td;
	}
	
	/**
	 * The three relation getters query the shared field relation store with all four identifying
	 * values, so they return relations saved for this exact table.
	 */
	public BIFieldGroupRelation[] getFieldGroupRelation(){
		return BIConnectionManager.getInstance().getFieldRelation().getFieldGroupRelation(getDbName(), getSchema(), getTableName(), this.getDBLink());
	}
	
	public BIFieldFormulaRelation[] getFieldFormulaRelation(){
		return BIConnectionManager.getInstance().getFieldRelation().getFieldFormulaRelation(getDbName(), getSchema(), getTableName(), this.getDBLink());
	}
	
	public BIFieldUnionRelation getFieldUnionRelation(){
		return BIConnectionManager.getInstance().getFieldRelation().getFieldUnionRelation(getDbName(), getSchema(), getTableName(), this.getDBLink());
	}
}
