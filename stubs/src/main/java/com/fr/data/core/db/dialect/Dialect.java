// Stand-in for the host's SQL dialect: quoting table names and skipping the rows already read.
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Dialect {

    /**
     * Quoted name, with the schema when it is given: "S"."T".
     */
    public String table2SQL(Table table) {
        String name = quote(table.getName());
        String schema = table.getSchema();
        return schema == null || schema.length() == 0 || "null".equalsIgnoreCase(schema) ? name : quote(schema) + "." + name;
    }

    protected String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The query without its first skip rows as one SQL text, or null: the skip is a value, and
     * values go to the database as parameters, so the caller reads the query and skips the rows.
     */
    public String createLimitSQL(String query, String[] columns, long skip) {
        return null;
    }

    public Statement createLimitUseStatement(java.sql.Connection con) throws Exception {
        return con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Rows of the table after its first skip rows; the skip goes as a parameter, and the statement
     * closes with the connection.
     */
    public ResultSet createLimitResultSet(Connection connection, java.sql.Connection con, Statement stmt, String[] columns,
                                          String schema, String table, String dbLink, long skip) throws Exception {
        PreparedStatement ps = con.prepareStatement("select * from " + table2SQL(new Table(schema, table))
                + OracleDialect.getDBLinkValue(dbLink) + " offset ? rows");
        ps.setLong(1, skip);
        return ps.executeQuery();
    }
}
