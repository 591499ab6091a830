/*
 * Holds a connection name and query text read from JSON and turns them into a DBTableData.
 */
package com.fr.bi.data.db;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.json.JSONObject;

public class ServerLinkInformation {

	private String dataLinkName;
	private String query;
	
	public ServerLinkInformation(JSONObject jo) throws Exception{
		if(jo.has("dataLinkName")){
			this.dataLinkName=jo.getString("dataLinkName");
		}
		if(jo.has("query")){
			this.query=jo.getString("query");
		}
	}
	
	/**
	 * Only values present in the source JSON are set; a missing name or query leaves the table
	 * data without it.
	 */
	public DBTableData createDBTableData(){
		DBTableData tbd=new DBTableData();
		if(this.dataLinkName!=null){
			NameDatabaseConnection conn=new NameDatabaseConnection(this.dataLinkName);
			tbd.setDatabase(conn);
		}
		if(this.query!=null){
			tbd.setQuery(query);
		}
		return tbd;
	}
}
