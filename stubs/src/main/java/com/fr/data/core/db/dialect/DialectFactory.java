// Stand-in for the host's dialect factory: picks the dialect by the database product name.
package com.fr.data.core.db.dialect;

import java.sql.Connection;

public class DialectFactory {

    public static Dialect generateDialect(Connection con) {
        try {
            if (con.getMetaData().getDatabaseProductName().toLowerCase().indexOf("oracle") >= 0) {
                return new OracleDialect();
            }
        } catch (Exception ignore) {
        }
        return new Dialect();
    }
}
