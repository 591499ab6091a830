/*
 * Contract for the cube builders, covering full and single-table generation, incremental tables,
 * the scheduled hour, version checks, temp-folder cleanup, build status, and the lookup from a
 * table to the packages that use it.
 */
package com.fr.bi.cube.engine;

import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Iterator;

/**
 * 生成和管理cube:整体生成,单表生成,定时,状态(0未开始,1生成中,2完成)
 */
public interface BICubeManager {

	/**
	 * 启动时:先读已有的cube可供分析,再检查并生成
	 */
	public void generateCubes();

	public void generateCubes(boolean isInit, boolean isStartChecking);

	public void generateCube(BIIncrementalUpdateTable table);

	public void setCubeGenerationHour(int updateHour, int updateFrequency);

	public void generateOneTable(String dbName, String schema, String tableName, String dbLink);

	/**
	 * BISlaveGetTableGeneratedAction calls this with isCluster set to true, passing a path built
	 * from the same four table key parts.
	 */
	public boolean checkVersion(boolean isCluster, String dbPath, String dbName, String schema, String tableName, String dbLink);

	public void deleteTempFolder();

	/**
	 * CubeManager holds status 1 while a build runs, taking it through waitThenSetBuilding.
	 */
	public byte getStatue();

	/**
	 * 生成中又有生成在等
	 */
	public boolean isWaiting();

	/**
	 * 用到这张表的分析中的业务包
	 */
	public Iterator<String> getPackageNameIterator(BITableKey key);
}
