/*
 * Shared base for the cube builders. startCubes picks the mode: a cluster slave only marks its
 * existing cube LOADED and returns, while any other server runs generateCubes on the builder from
 * getCubeManager and starts every incremental table's schedule. Subclasses can guard a build with
 * waitThenSetBuilding, which checks and takes status 1 as one step under statueLock. After a build
 * they can use renameToCurrentDirect, releaseAllIndexs and reCalculateNodes. getRelationInUse
 * walks every generating package's tables along import relations to collect column and path keys,
 * which generateOneTableLinkedIndex then filters by table.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.ClusterCubeManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.index.loader.LinkedBasicIndexLoader;
import com.fr.bi.cube.engine.index.loader.LinkedInUseIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * cube生成的公共部分:状态,定时器,表到业务包的对应,生成后替换,关联索引
 */
public abstract class CubeManager implements BICubeManager {

	protected static BICubeManager biCubeManager;
	protected Timer timer;
	/**
	 * This is volatile, so isWaiting sees the latest value without taking statueLock.
	 */
	protected volatile boolean watingThread;
	/**
	 * Maps a table key to package names; getPackageNameIterator reads it while synchronized on the
	 * map itself.
	 */
	protected final Map<BITableKey, Set<String>> analysisTablePackage = new HashMap<BITableKey, Set<String>>();
	/**
	 * This is volatile, so getStatue reads it without the lock. The checked write happens under
	 * statueLock in waitThenSetBuilding.
	 */
	private volatile byte statue;
	private final Object statueLock = new Object();

	/**
	 * 集群的主服务器在从服务器上建cube,别的都在本机建
	 */
	public static BICubeManager getCubeManager() {
		BIClusterManager cluster = BIClusterManager.getInstance();
		// A cluster slave, like a server without a cluster, gets SingleCubeManager; the slave's
		// table check in BISlaveGetTableGeneratedAction relies on this.
		if (cluster.useCluster() && cluster.isMaster()) {
			return ClusterCubeManager.getInstance();
		}
		return SingleCubeManager.getInstance();
	}

	/**
	 * 服务器启动时:已有的cube先供分析,再检查并生成(定时整体生成随管理器建立),增量更新的表各自定时;
	 * 集群的从服务器不自己生成
	 */
	public static void startCubes() {
		BIClusterManager cluster = BIClusterManager.getInstance();
		if (cluster.useCluster() && !cluster.isMaster()) {
			// 从服务器只听主服务器的,已有的cube先供分析
			CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADED);
			return;
		}
		// The full build is started before the incremental tables schedule their own updates.
		getCubeManager().generateCubes();
		for (BIIncrementalUpdateTable table : BIConnectionManager.getInstance().getIncrementalUpdateTables()) {
			table.scheduleStart();
		}
	}

	public byte getStatue() {
		return statue;
	}

	/**
	 * This writes without statueLock; only waitThenSetBuilding does the checked take of status 1.
	 */
	public void setStatue(byte statue) {
		this.statue = statue;
	}

	public boolean isWaiting() {
		return watingThread;
	}

	/**
	 * Sleeps the given milliseconds a round while another build holds status 1, marking a thread as
	 * waiting, then takes status 1 itself; the check and the set are one step, so two builds never
	 * both start.
	 */
	protected void waitThenSetBuilding(int waiting) {
		while (true) {
			synchronized (statueLock) {
				// Example: with status 2, the method sets 1 and returns at once; with status 1, it
				// marks a waiter, leaves the lock and sleeps before checking again.
				if (statue != 1) {
					statue = 1;
					return;
				}
				watingThread = true;
			}
			// The sleep happens outside the lock, so the running build can change the status
			// meanwhile.
			try {
				Thread.sleep(waiting);
			} catch (InterruptedException e) {
			}
		}
	}

	protected String getCurrentDateTime() {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe and
		// must not be shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public Iterator<String> getPackageNameIterator(BITableKey key) {
		synchronized (analysisTablePackage) {
			Set<String> names = analysisTablePackage.get(key);
			// The names are copied under the lock, so the returned iterator is not affected by
			// later changes to the map; an unknown key gives an empty iterator.
			return names == null ? Collections.<String>emptySet().iterator() : new ArrayList<String>(names).iterator();
		}
	}

	/**
	 * 生成好的cube_temp换掉当前的cube
	 */
	protected void renameToCurrentDirect() throws Exception {
		String base = CubeUtils.createBasePath();
		// Exceptions propagate to the caller here, whereas the slave rename action logs them and
		// reports FALSE.
		CubeUtils.moveFile(base + "_temp", base);
	}

	/**
	 * 放掉读着的表索引
	 */
	protected void releaseAllIndexs() {
		// Only CubeIndexLoader is released here; the slave rename action also releases the two
		// generating loaders.
		CubeIndexLoader.getInstance().releaseAll();
	}

	/**
	 * 分析用的缓存都是旧cube上的,丢掉
	 */
	protected void reCalculateNodes() {
		GroupManager.getGroupManager().release();
	}

	/**
	 * 生成中的业务包里每张表的每个字符串或日期字段,沿从这张表出发的每条关联路径(自关联只走一步)
	 */
	protected Set<ColumnFieldKey> getRelationInUse() {
		Set<ColumnFieldKey> fields = new HashSet<ColumnFieldKey>();
		// 集群时表在从服务器上生成,列去那里读
		CubeTILoader loader = BIClusterManager.getInstance().useCluster() ? ClusterCubeGeneratingTableIndexLoader.getInstance() : CubeGeneratingTableIndexLoader.getInstance();
		for (BIBusiPack pack : BIBusiPackManager.getInstance().getAllGeneratingBIPack()) {
			Iterator<Map.Entry<String, BIBusiTable[]>> it = pack.getConnectionIterator();
			while (it.hasNext()) {
				Map.Entry<String, BIBusiTable[]> entry = it.next();
				for (BIBusiTable table : entry.getValue()) {
					BITableKey key = new BITableKey(entry.getKey(), table.getSchema(), table.getName(), table.getDBLink());
					List<BITableRelation[]> paths = new ArrayList<BITableRelation[]>();
					// A table with no import relations yields no paths, so none of its columns are
					// added.
					collectPaths(key, new ArrayList<BITableRelation>(), paths);
					BITableIndex ti = loader.getTableIndex(key);
					for (BIDataColumn column : ti.getColumn()) {
						// Columns of type 0 are skipped.
						if (column.getType() == 0) {
							continue;
						}
						// Each kept column is paired with every path: for example, 3 kept columns
						// and 2 paths give 6 keys, and the set drops any duplicates.
						for (BITableRelation[] path : paths) {
							fields.add(new ColumnFieldKey(column, path));
						}
					}
				}
			}
		}
		// Only the cluster loader is released after the walk; the local generating loader is left
		// loaded.
		if (loader != CubeGeneratingTableIndexLoader.getInstance()) {
			loader.releaseAll();
		}
		return fields;
	}

	/**
	 * Depth-first walk over the import relations, recording every prefix as a path. For example,
	 * if A reaches B by r1 and B reaches C by r2, then from A the paths are [r1] and [r1, r2].
	 */
	private static void collectPaths(BITableKey from, List<BITableRelation> path, List<BITableRelation[]> paths) {
		Iterator<BITableRelation> it = BIConnectionManager.getInstance().getImportConnectionIterator(from);
		while (it.hasNext()) {
			BITableRelation relation = it.next();
			// A relation already on the path is skipped, which stops cycles and ensures the walk
			// ends. A self relation directly after another self relation is skipped, so a self
			// relation takes only one step at a time.
			if (path.contains(relation) || (relation.isSelfRelation() && !path.isEmpty() && path.get(path.size() - 1).isSelfRelation())) {
				continue;
			}
			// Each branch gets its own copy of the path, so sibling relations do not see each
			// other's steps.
			List<BITableRelation> next = new ArrayList<BITableRelation>(path);
			next.add(relation);
			paths.add(next.toArray(new BITableRelation[next.size()]));
			// The walk continues from the foreign-key table of the relation just taken.
			collectPaths(relation.getForeignKey().createKey(), next, paths);
		}
	}

	/**
	 * 这张表和以它为外键表的主键表的基础关联索引
	 */
	protected void gengerateBasicOneTableLinkIndex(BITableKey key) {
		Set<BITableKey> tables = new HashSet<BITableKey>();
		// The set holds the table itself plus every primary-key table of the relations in which it
		// is the foreign-key side; the set builds each table only once.
		tables.add(key);
		Iterator<BITableRelation> it = BIConnectionManager.getInstance().getForeignConnectionIterator(key);
		while (it.hasNext()) {
			tables.add(it.next().getPrimaryKey().createKey());
		}
		for (BITableKey table : tables) {
			new LinkedBasicIndexLoader(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink(), true).generateCube();
		}
	}

	/**
	 * 关联路径经过这张表的字段的关联索引
	 */
	protected void generateOneTableLinkedIndex(Set<ColumnFieldKey> fields, BITableKey key) {
		for (ColumnFieldKey field : fields) {
			// A field matches when its own table is the key, or when any relation on its path has
			// the key as its foreign-key table.
			boolean uses = field.createKey().equals(key);
			for (BITableRelation relation : field.getRelations()) {
				uses = uses || relation.getForeignKey().createKey().equals(key);
			}
			if (uses) {
				try {
					new LinkedInUseIndexLoader(field, true).generateCube();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
}
