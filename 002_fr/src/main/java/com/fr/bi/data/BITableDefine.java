/*
 * Identifies a table by connection, schema, name and dblink, and turns that identity into a
 * BITableKey.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 一张表:连接名,模式,表名,dblink
 */
public interface BITableDefine {

	public String getDbName();

	public String getSchema();

	public String getTableName();

	public String getDBLink();

	public BITableKey createKey();
}
