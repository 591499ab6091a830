/*
 * Runs cube builds on a cluster master by handing the work to slave servers and waiting on their
 * status between phases. A timer, or an explicit call, starts a background build. The build clears
 * slave temp folders and releases indexes, then dispatches base tables, basic link indexes and
 * in-use link indexes to slaves. Next it tells every slave to swap in the new files, and finally
 * restores the LOADED status, reloads table columns and recalculates nodes. State shared through
 * the CubeManager base is the singleton, the timer, the watingThread flag and the status byte (1
 * while building, 2 when done). The ticket counter TIMER_WAITING is also shared.
 */
package com.fr.bi.cluster;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableRelation.BITableField;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.BICubeManager;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.general.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.conn.ConnectTimeoutException;

public class ClusterCubeManager extends CubeManager {

	/**
	 * Ticket counter handed to waitThenSetBuilding; it starts at 60000 and is pre-incremented by
	 * every build request, so the first request passes 60001.
	 */
	private static int TIMER_WAITING = 1000 * 60;
	
	/**
	 * Lazily creates the shared instance in the inherited biCubeManager field; synchronized so
	 * concurrent first calls cannot create two managers.
	 */
	public static synchronized BICubeManager getInstance(){
		if (biCubeManager == null) {
			biCubeManager = new ClusterCubeManager();
		}
		return biCubeManager;
	}
	
	private ClusterCubeManager() {
		// The build timer is set up here, from the update hour and frequency code the
		// business-pack manager holds.
		setCubeGenerationHour(BIBusiPackManager.getInstance().getUpdatehour(), BIBusiPackManager.getInstance().getUpdatefrequency());
		System.out.println(getCurrentDateTime()+" BI服务器启动");
	}
	
	
	@Override
	public void setCubeGenerationHour(int hour, int frequencyCode) {
		// Cancelling the old timer keeps a reschedule from leaving two timers both firing builds.
		if(timer!=null) {
			timer.cancel();
		}
		timer = new Timer();
		Date startDate = CubeUtils.createStartDate(hour, frequencyCode);
		long period = CubeUtils.createScheduleTime(frequencyCode);
		// First run at startDate, then every period milliseconds; each run marks a forced
		// generation in the pack manager and then starts an asynchronous build that passes
		// checkVersion true.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				BIBusiPackManager.getInstance().startForceGenerateCubes();
				generateCubes(true);
				
			}
		}, startDate, period);
	}

	
	@Override
	public void generateCube(BIIncrementalUpdateTable table) {
		int i = ++TIMER_WAITING;
		waitThenSetBuilding(i);
		// The background build thread checks this flag and returns at once while it is set, so it
		// is cleared after this request has passed waitThenSetBuilding.
		watingThread = false;
		try {
			deleteTempFolder();
			System.out.println(getCurrentDateTime()+"表" + table.getDbName() + "." + table.getTableName()+"全量更新开始");
			long start = System.currentTimeMillis();
			BILogManager.getInstance().logStart();
			setStatue((byte) 1);
			generateOneTable(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
			BILogManager.getInstance().logRelationStart();
			gengerateBasicOneTableLinkIndex(table.createKey());
			generateOneTableLinkedIndex(getRelationInUse(), table.createKey());
			System.out.println("开始替换旧文件，停止所有分析");
			long start_rename = System.currentTimeMillis();
			// LOADING is pushed to the master loader and all slaves before indexes are released
			// and directories renamed, and is reset to LOADED in the finally block.
			setCubeIndedexStatue(BIConstant.STATUS.LOADING);
			CubeIndexLoader.getInstance().releaseAll();
			renameToCurrentDirect();
			System.out.println("替换完成！耗时：" + DateUtils.timeCostFrom(start_rename));
			System.out.println(getCurrentDateTime()+" 全量更新总计耗时:" + DateUtils.timeCostFrom(start));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			setCubeIndedexStatue(BIConstant.STATUS.LOADED);
            reCalculateNodes();
			setStatue((byte) 2);
			BILogManager.getInstance().logEnd();
		}
	}

	@Override
	public void generateCubes(boolean checkVersion, boolean isFirstTime) {
		generateCubes(checkVersion);		
	}

	@Override
	public void generateCubes() {
		setCubeIndedexStatue(BIConstant.STATUS.LOADED);
		loadCurrentTableColumns();
		testSlaves();
		generateCubes(false);
	}

	private void testSlaves() {
		BIClusterUtils.testSlaves();
	}

	private void generateCubes(final boolean checkVersion) {
		// The build runs on a new thread, so this method returns immediately and callers learn of
		// completion only through status and logs.
		new Thread() {

			@Override
			public void run() {
				// If another request is already waiting for the build slot, this thread exits
				// without queuing.
				if(watingThread){
					return;
				}
				int i = ++TIMER_WAITING;
				waitThenSetBuilding(i);
				try {
					deleteTempFolder();
					System.out.println(getCurrentDateTime()+" 开始构建多维数据库");
					// Indexes are released before building and again before renaming, so nothing
					// holds the old files during the swap.
					releaseAllIndexs();
					BILogManager.getInstance().logStart();
					watingThread = false;
					long start = System.currentTimeMillis();
					setStatue((byte) 1);
					// Base-table and basic-link phases each block until all slaves are ready. The
					// in-use link phase does not wait itself; the rename step's wait covers it.
					scheduleGenerateBasicTable(checkVersion);
					scheduleGerateBasicLinkIndex(checkVersion);
					Set<ColumnFieldKey> set = getRelationInUse();
					scheduleGenerateLinkedIndex(set, checkVersion);
					System.out.println("开始替换旧文件，停止所有分析");
					long start_rename = System.currentTimeMillis();
					setCubeIndedexStatue(BIConstant.STATUS.LOADING);
					releaseAllIndexs();
					scheduleRenameToCurrentDirect(checkVersion);
					System.out.println("替换完成！耗时：" + DateUtils.timeCostFrom(start_rename));
					System.out.println(getCurrentDateTime()+" 构建多维度数据库总计耗时:" + DateUtils.timeCostFrom(start));
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					setCubeIndedexStatue(BIConstant.STATUS.LOADED);
					// After the swap, columns are reloaded from the generating packs, which have
					// just been built.
					loadGeneratingTableColumns();
					reCalculateNodes();
					setStatue((byte) 2);
					BIBusiPackManager.getInstance().finishGenerateCubes();
					BILogManager.getInstance().logEnd();
				}
				
			}
			
		}.start();
	}

	/**
	 * Tells every known slave to rename its freshly built directory into place, passing
	 * checkVersion. A timeout or other error for one slave is logged and the loop moves on;
	 * afterwards the call blocks until all slaves report ready.
	 */
	private void scheduleRenameToCurrentDirect(boolean checkVersion) {
		Iterator<String> ite = BIClusterManager.getInstance().slaveListIterator();
		while(ite.hasNext()){
			String ip = ite.next();
			try {
				// The RENAMEFILE status is registered before the request is sent.
				BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.RENAMEFILE);
				BIClusterUtils.tellslaveTODO(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVERENAMETOCURRENTDIRECTACTION, new Serializable[]{ Boolean.valueOf(checkVersion)});
			} catch (ConnectTimeoutException e) {
				FRContext.getLogger().error("Connect to sever "+ip+"timeout!");
			} catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		wait4slaveReady();
	}

	/**
	 * Rebuilds analysisTablePackage, mapping each table key to the names of every pack that
	 * contains it, then loads each listed table's index in parallel. For example, a table in packs
	 * A and B maps to {A, B}, and it also gets one loader per occurrence because the list is not
	 * deduplicated.
	 */
	private void loadTableColumns(BIBusiPack[] bps) {
		List<Tableloader> list = new ArrayList<Tableloader>();
		// The map is cleared and refilled under its own lock, so readers synchronizing on it never
		// see it half-filled.
		synchronized (analysisTablePackage) {
			analysisTablePackage.clear();
			for (BIBusiPack bp : bps) {
				if (bp != null) {
					Iterator connectionSetIt = bp.getConnectionIterator();
					while (connectionSetIt.hasNext()) {
						Entry<String, BIBusiTable[]> e = (Entry) connectionSetIt
								.next();
						String dbName = e.getKey();
						BIBusiTable[] bts = e.getValue();
						for (int i = 0, len = bts.length; i < len; i++) {
							String tableName = bts[i].getName();
							String schema = bts[i].getSchema();
							String dbLink = bts[i].getDBLink();
							list.add(new Tableloader(dbName, schema,
									tableName, dbLink));
							BITableKey tableKey = new BITableKey(dbName, schema, tableName, dbLink);
							Set<String> bpIdList = analysisTablePackage.get(tableKey);
							if (bpIdList == null) {
								analysisTablePackage.put(tableKey,bpIdList=new HashSet<String>());
							}
							bpIdList.add(bp.getName());
						}
					}
				}
			}
		}
		try {
			CubeUtils.invokeCubeThreads(list);
		} catch (InterruptedException e) {
			setCubeIndedexStatue(BIConstant.STATUS.UNLOAD);
		}
	}



	private void loadCurrentTableColumns() {
		loadTableColumns(BIBusiPackManager.getInstance().getAllAnalysisUseBIPack());
	}

	private void loadGeneratingTableColumns() {
		loadTableColumns(BIBusiPackManager.getInstance().getAllGeneratingBIPack());
	}
	
	/**
	 * Groups the in-use relation columns by the table that owns them, and keeps only tables that
	 * CubeUtils reports as present. Each group is then sent to the slave recorded as holding that
	 * table. A table with no known slave is only printed as an error, so its link index is not
	 * built.
	 */
	private void scheduleGenerateLinkedIndex(Set<ColumnFieldKey> set, boolean checkVersion) {
		Map<BITableKey, HashSet<ColumnFieldKey>> map = new HashMap<BITableKey, HashSet<ColumnFieldKey>>();
		for(ColumnFieldKey cfk : set){
			if (CubeUtils.containsTable(cfk.createKey())) {
				BITableKey tableKey = cfk.createKey();
				if(tableKey == null){
					continue;
				}
				HashSet<ColumnFieldKey> linkTables = map.get(tableKey);
				if(linkTables == null){
					linkTables = new HashSet<ColumnFieldKey>();
					map.put(tableKey, linkTables);
				}
				linkTables.add(cfk);
			}
		}
		Iterator<Entry<BITableKey, HashSet<ColumnFieldKey>>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Entry<BITableKey, HashSet<ColumnFieldKey>> tableLinks = it.next();
			String salve =BIClusterStatusManager.getInstance().getTableIP(tableLinks.getKey());
			if (salve != null) {
				tellSlaveToGenerateInUseIndex(salve,tableLinks.getValue(), checkVersion);
			}else{
				System.out.println("ERROR:"+"未找到表" + tableLinks.getKey().toString()+"slave对应");
			}
		}
		
	}


	private void tellSlaveToGenerateInUseIndex(String httpClientAddress, HashSet<ColumnFieldKey> tableLinks, boolean checkVersion) {
		BIClusterUtils.tellSlaveToGenereateInUseLink(tableLinks, httpClientAddress, checkVersion);
	}

	/**
	 * Collects every table of the generating packs into one set of keys per slave IP, skipping
	 * tables whose IP is unknown. It sends each slave a single basic-link request for its set,
	 * then waits for all slaves.
	 */
	private void scheduleGerateBasicLinkIndex(boolean checkVersion) {
		BILogManager.getInstance().logRelationStart();
		BIBusiPack[] bps = BIBusiPackManager.getInstance().getAllGeneratingBIPack();
		HashSet<BITableKey> tableKeys = new HashSet<BITableKey>();
		Map<String,HashSet<BITableKey>> map = new HashMap<String,HashSet<BITableKey>>();
		for (BIBusiPack bp : bps) {
			if (bp != null) {
				Iterator connectionSetIt = bp.getConnectionIterator();
				while (connectionSetIt.hasNext()) {
					Entry<String, BIBusiTable[]> e = (Entry<String, BIBusiTable[]>) connectionSetIt
							.next();
					String dbName = e.getKey();
					BIBusiTable[] bts = e.getValue();
					for (int i = 0, len = bts.length; i < len; i++) {
                        String tableName = bts[i].getName();
						String schema = bts[i].getSchema();
						String dbLink = bts[i].getDBLink();
                        BITableKey tableKey = new BITableKey(dbName, schema, tableName, dbLink);
                        // The HashSet per IP already collapses a table listed in several packs
                        // into one key.
                        if(!tableKeys.contains(tableKey)){
                        	String ip = BIClusterStatusManager.getInstance().getTableIP(tableKey);
							if(ip!=null){
								HashSet<BITableKey> connectionTableKeys = map.get(ip);
								if(connectionTableKeys == null){
									connectionTableKeys = new HashSet<BITableKey>();
									map.put(ip, connectionTableKeys);
								}
								connectionTableKeys.add(tableKey);
							}
						}
                        
					}
				}
			}
		}
		tellSlaveToGenerateBasicLinks(map.entrySet().iterator(), checkVersion);
		wait4slaveReady();
	}

	private void tellSlaveToGenerateBasicLinks(Iterator<Entry<String, HashSet<BITableKey>>> iterator, boolean checkVersion) {
		while(iterator.hasNext()){
			Entry<String, HashSet<BITableKey>> e = iterator.next();
			tellSlaveToGenerateBasicLinks(e.getKey(),e.getValue(),checkVersion);
		}
	}

	private void tellSlaveToGenerateBasicLinks(String ip, HashSet<BITableKey> tableKeys, boolean checkVersion) {
		BIClusterUtils.tellSlaveToGenerateBasicLink(ip, tableKeys, checkVersion);
	}

	/**
	 * Dispatches every table in the generating packs, plus the tables linked to each through
	 * relations, and after that the login-user table. The shared tableKeys set ensures each key is
	 * sent at most once across all of them, then the call waits for all slaves.
	 */
	private void scheduleGenerateBasicTable(boolean checkVersion) {
		Set<BITableKey> tableKeys = new HashSet<BITableKey>();
		BIBusiPack[] bps = BIBusiPackManager.getInstance().getAllGeneratingBIPack();
		for (BIBusiPack bp : bps) {
			if (bp != null) {
				Iterator connectionSetIt = bp.getConnectionIterator();
				while (connectionSetIt.hasNext()) {
					Entry<String, BIBusiTable[]> e = (Entry) connectionSetIt.next();
					String dbName = e.getKey();
					BIBusiTable[] bts = e.getValue();
					for (int i = 0, len = bts.length; i < len; i++) {
						String tableName = bts[i].getName();
						String schema = bts[i].getSchema();
						String dbLink = bts[i].getDBLink();
						scheduleGenerateTable(tableKeys, checkVersion, dbName, 
								schema, tableName, dbLink);
					}
				}
			}
		}
		generateUserInfoBasicTable(tableKeys);
		wait4slaveReady();
	}

	/**
	 * Polls slave readiness every 10 seconds with no upper limit. An interrupt is printed and
	 * polling continues, so this returns only once every slave reports ready.
	 */
	private void wait4slaveReady() {
		boolean busy = true;
		while(busy){
			busy = !BIClusterStatusManager.getInstance().isAllSlaveReady();
			if(busy){
				try {
					Thread.sleep(1000*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Only builds the user-info table when both login user info and its data source are
	 * configured, and always with version checking on.
	 */
	private void generateUserInfoBasicTable(Set<BITableKey> buildCompleted) {
		BILoginUserInfo userInfo = BIConnectionManager.getInstance().getLoginUserInfo();
    	if(userInfo!=null){
	      	BITableDataSource tableDataSource = userInfo.getTableDataSource();
	      	if(tableDataSource!=null){
	      		scheduleGenerateTable(
						buildCompleted, tableDataSource.getDbName(), 
						tableDataSource.getSchema(), tableDataSource.getTableName(), 
						tableDataSource.getDBLink());
	      	}
    	}
	}

	@Override
	public void generateOneTable(String dbName, String schema, String tableName, String dbLink) {
		BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
		File temp = new File(CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink));
		if (temp.exists()) {
			temp.delete();
		}
		temp.mkdirs();
		int oldVersion = getOldVersion(key);
		TableDataLoader tableData = new TableDataLoader(dbName,schema,tableName,dbLink,oldVersion);
		long start = System.currentTimeMillis();
		try {
			tableData.generateCube();
			System.out.println("生成："+dbName + "." + tableName + "耗时：" + DateUtils.timeCostFrom(start));
		} catch (Exception e) {
			tableData.delete();
			e.printStackTrace();
			System.out.println("生成："+dbName + "." + tableName + " 失败");
			BILogManager.getInstance().error_table(new BITableKey(dbName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
		} finally {
			tableData.release();
		}
	}

	private void scheduleGenerateTable(Set<BITableKey> buildCompleted, String dbName, 
			String schema, String tableName, String dbLink) {
		scheduleGenerateTable(buildCompleted, true, dbName, schema, tableName, dbLink);
	}

	/**
	 * Dispatches the table itself, then the primary-key tables of its foreign relations and the
	 * foreign-key tables of its import relations. For example, a table with a foreign relation
	 * whose primary key lives in another table also triggers that other table. The set removes
	 * duplicate related fields.
	 */
	private void scheduleGenerateTable(Set<BITableKey> buildCompleted, boolean checkVersion, String dbName, String schema, String tableName, String dbLink) {
		generateTable(checkVersion, new BITableKey(dbName, schema, tableName, dbLink), buildCompleted);
		Set<BITableField> ftbs = new HashSet<BITableField>();
		Iterator<BITableRelation> iterator = BIConnectionManager.getInstance()
				.getForeignConnectionIterator(dbName, schema, tableName,
						dbLink);
		while (iterator.hasNext()) {
			BITableRelation tr = iterator.next();
			ftbs.add(tr.getPrimaryKey());
		}
		iterator = BIConnectionManager.getInstance().getImportConnectionIterator(
				dbName, schema, tableName, dbLink);
		while (iterator.hasNext()) {
			BITableRelation tr = iterator.next();
			ftbs.add(tr.getForeignKey());
		}
		Iterator<BITableField> ftbIt = ftbs.iterator();
		while(ftbIt.hasNext()){
			BITableField tf = ftbIt.next();
			generateTable(checkVersion, tf.createKey(), buildCompleted);
		}
	}
	
	private void generateTable(BITableKey key, 
			Set<BITableKey> buildCompleted){
		generateTable(true, key, buildCompleted);
	}

	/**
	 * Skips keys already dispatched, then blocks on registWating until an idle slave appears. The
	 * key is recorded before dispatch so related-table recursion cannot resend it. With
	 * checkVersion true the table is always sent; with it false it is sent only when the slave
	 * reports it not yet generated.
	 */
	private void generateTable(boolean checkVersion, BITableKey key, 
			Set<BITableKey> buildCompleted){
		if(buildCompleted.contains(key)){
			return;
		}
		String slaveFlag = BIClusterStatusManager.getInstance().getIdleSalve();
		while(slaveFlag == null){
			BIClusterStatusManager.getInstance().registWating(this);
			slaveFlag = BIClusterStatusManager.getInstance().getIdleSalve();
		}
		int oldVersion = getOldVersion(key);
		buildCompleted.add(key);
		boolean thisTableNeedCheckVersion = BIConnectionManager.getInstance().isIncrementalUpdate(key);
		boolean isTableVersionChanged = checkVersion(BIClusterStatusManager.getInstance().getTableIP(key), 
				key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
		if (checkVersion || !isTableVersionChanged) {
			// The flag sent is true only when the table is already generated and is configured for
			// incremental update; for example, with checkVersion true, a generated incremental
			// table is sent with true and a new table is sent with false.
			tellSlaveToGenerateBasicTable(isTableVersionChanged && thisTableNeedCheckVersion, slaveFlag, key, oldVersion);
		}
	}

	/**
	 * 获取表的旧版本
	 * @param key  表
	 * @return    版本
	 */
	private int getOldVersion(BITableKey key){
		// Returns 0 when no slave IP is recorded for the table. Any error while querying the slave
		// is retried after 10 seconds by recursion, with no retry limit.
		int oldVersion = 0;
		String ip = BIClusterStatusManager.getInstance().getTableIP(key);
		if(ip!=null){
			try {
				oldVersion = BIClusterUtils.getTableVersionFromSalve(false, ip, key);
			} catch (ConnectTimeoutException e1) {
				System.out.println("服务器:"+ip+"连接超时， 10秒后重试...");
				try {
					Thread.sleep(1000*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return getOldVersion(key);
			} catch (Exception e){
				System.out.println("服务器:"+ip+"出错："+e.getMessage()+"， 10秒后重试...");
				try {
					Thread.sleep(1000*10);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return getOldVersion(key);
			}
		}
		return oldVersion;
	}
	
	/**
	 * Loads one table's index for the parallel column load. Every Throwable is swallowed, so one
	 * failing table does not abort the rest of the batch.
	 */
	private class Tableloader implements Callable<Object>{

        private Tableloader(String dbName, String schema, String tableName,
                            String dbLink) {

			this.dbName = dbName;
			this.tableName = tableName;
			this.schema = schema;
			this.dbLink = dbLink;
		}

		private String dbName, tableName, schema, dbLink;

		@Override
		public Object call() throws Exception {
			try {
				CubeIndexLoader.getInstance().getTableIndex(dbName, schema, tableName, dbLink);
			} catch (Throwable e) {
			}
			return null;
		}
	}

	@Override
	public void deleteTempFolder() {
		// Only the slaves are told to clear their temp folders; no local folder is removed here.
		BIClusterUtils.tellAllSlavesTODO(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERDELETESLAVETEMPFOLDERACTION);
	}


	@Override
	public boolean checkVersion(boolean checkVersion, String slaveId, String dbName, String schema,
			String tableName, String dbLink) {
		// This override always returns false; the build path instead uses the private
		// five-argument overload, which asks the slave.
		return false;
	}
	
	private boolean checkVersion(String slaveId, String dbName, String schema,
			String tableName, String dbLink) {
		
		// Asks the given slave whether the table has already been generated there.
		return BIClusterUtils.isTableGenerated(slaveId, dbName, schema, tableName, dbLink);
		
		
	}
	
	@Override
	protected void releaseAllIndexs() {
		// Releases the master's loaded indexes first, then sends the same release to all slaves.
		CubeIndexLoader.getInstance().releaseAll();
		BIClusterUtils.tellAllSlavesTODO(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERRELEASEALLINDEXACTION);
	}

	private void setCubeIndedexStatue(byte status) {
		// Sets the master loader's status and pushes the same status byte to every slave.
		CubeIndexLoader.getInstance().setStatus(status);
		BIClusterUtils.changeAllSlaveStatus(status);
	}
	
	/**
	 * Synchronized on the manager so dispatches to slaves are sent one at a time.
	 */
	private synchronized void tellSlaveToGenerateBasicTable(boolean checkVersion, String slaveFlag, BITableKey tableKey, int oldVersion) {
		BIClusterUtils.tellSlaveToGenerateBasicTable(checkVersion, slaveFlag,  tableKey,  oldVersion);
	}
}
