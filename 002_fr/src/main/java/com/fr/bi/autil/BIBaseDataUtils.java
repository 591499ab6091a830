/*
 * Finds a business table among the packages a design session may use. Each package is first asked
 * to match the connection, schema and table name, and then the database links are compared
 * case-insensitively.
 */
package com.fr.bi.autil;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.stable.StringUtils;

/**
 * 分析用的业务包中的表
 */
public class BIBaseDataUtils {

    /**
     * Only static helpers; no instances.
     */
    private BIBaseDataUtils() {
    }

    /**
     * 这个会话可用的业务包中的表, 按连接, 模式, 表名和数据库链接找, 没有时为null
     */
    public static BIBusiTable getTableByConnectionNameAndTableName(String connectionName, String schemaName, String tableName,
                                                                   String dbLink, BIDesignSessionIDInfo session) {
        // Packages are searched in the order returned, and the first match is used.
        BIBusiPack[] packs = BIBusiPackManager.getInstance().getAllUserAviableBIPack(session);
        for (int i = 0; i < packs.length; i++) {
            BIBusiTable table = packs[i].getTableByConnectionNameAndTableName(connectionName, schemaName, tableName);
            // Both links are normalized before comparing, so a table link of "null" matches an
            // argument of "" or null.
            if (table != null && CubeUtils.stringEqualsIgnoreCase(linkOrNull(table.getDBLink()), linkOrNull(dbLink))) {
                return table;
            }
        }
        return null;
    }

    /**
     * 空的或"null"的数据库链接都是没有链接
     */
    private static String linkOrNull(String dbLink) {
        return StringUtils.isBlank(dbLink) || "null".equals(dbLink) ? null : dbLink;
    }
}
