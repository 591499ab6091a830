/*
 * Identifies a table by connection, schema, table name and DB link, and fills those four values
 * from a JSON object.
 */
package com.fr.bi.data;

import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

public class BITableField extends BIAbstractTableDefine implements JSONParser {

    public BITableField() {

    }

    public BITableField(String dbName, String schemaName, String tableName, String dbLink) {

        setDbName(dbName);
        setSchema(schemaName);
        setTableName(tableName);
        setDBLink(dbLink);
    }

    /**
     * Keys are optional and an absent key keeps the current value; the connection name is read
     * from connection_name.
     */
    public void parseJSON(JSONObject jo) throws Exception {

        if (jo.has("connection_name")) {
            super.setDbName(jo.getString("connection_name"));
        }
        if (jo.has("schema_name")) {
            super.setSchema(jo.getString("schema_name"));
        }
        if (jo.has("table_name")) {
            super.setTableName(jo.getString("table_name"));
        }
        if (jo.has("dbLink")) {
            super.setDBLink(jo.getString("dbLink"));
        }
    }
}
