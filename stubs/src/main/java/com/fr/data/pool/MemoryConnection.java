// Stand-in for the host's connection information: the named connections of the datasource settings.
package com.fr.data.pool;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Iterator;

public class MemoryConnection {

    private MemoryConnection() {
    }

    /**
     * 每个命名连接一项: 名字, 以及JDBC连接的驱动和地址
     */
    public static JSONArray getJSONConnectionInfo() {
        JSONArray ja = new JSONArray();
        for (Iterator<String> it = DatasourceManager.getInstance().getConnectionNameIterator(); it.hasNext(); ) {
            String name = it.next();
            Connection connection = DatasourceManager.getInstance().getConnection(name);
            JSONObject jo = new JSONObject();
            jo.put("name", name);
            if (connection instanceof JDBCDatabaseConnection) {
                jo.put("driver", ((JDBCDatabaseConnection) connection).getDriver());
                jo.put("url", ((JDBCDatabaseConnection) connection).getURL());
            }
            ja.put(jo);
        }
        return ja;
    }
}
