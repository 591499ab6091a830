// Stand-in for the host's Oracle dialect: the DB link suffix of a remote table.
package com.fr.data.core.db.dialect;

public class OracleDialect extends Dialect {

    /**
     * "" for no link, else "@link".
     */
    public static String getDBLinkValue(String dbLink) {
        return dbLink == null || dbLink.trim().length() == 0 ? "" : "@" + dbLink;
    }
}
