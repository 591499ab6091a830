/*
 * Schedules and runs cube builds on a single server. A Timer fires periodic builds, and each pack
 * build runs on its own thread. Table data is written into a temp area, then basic and in-use link
 * indexes are built, then analysis is paused while renameToCurrentDirect swaps the new files in.
 * During a pack build, a table is skipped when its stored version and column layout still match
 * the current definition, unless isInit forces it; related tables found through foreign and import
 * relations are built in the same pass. Both build paths restore the index loader to LOADED and
 * recalculate nodes in a finally block, so analysis resumes even after a failure.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cluster.data.BIClusterTableDataSource;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.LinkedBasicIndexLoader;
import com.fr.bi.cube.engine.index.loader.LinkedInUseIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableDataIncreaseLoader;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 只有一台启动的情况
 *
 */
public class SingleCubeManager extends CubeManager {

    /**
     * Starts at 60000 and is incremented before each build, so every generateCube or generateCubes
     * call passes a new value to waitThenSetBuilding.
     */
    private static int TIMER_WAITING = 60 * 1000;

    /**
     * Lazily creates the one instance under the class lock; the first call also schedules the
     * periodic build through the constructor.
     */
    public static synchronized BICubeManager getInstance() {
        if (biCubeManager == null) {
            biCubeManager = new SingleCubeManager();
        }
        return biCubeManager;
    }

    private SingleCubeManager() {
        // Schedules the recurring build from the pack manager's configured hour and frequency as
        // soon as the instance exists.
        setCubeGenerationHour(BIBusiPackManager.getInstance().getUpdatehour(), BIBusiPackManager.getInstance().getUpdatefrequency());
        System.out.println(getCurrentDateTime() + " BI服务器启动");
    }

    /**
     * 设置立方体生成的时间,并且如果时间到了就进行立方体生成
     */
    @Override
    public void setCubeGenerationHour(int updateHour, int updateFrequency) {
        // Cancelling the old Timer drops its scheduled task, so changing the hour or frequency
        // never leaves two schedules running.
        if (timer != null) {
            timer.cancel();
        }
        // 定时
        timer = new Timer();
        // The first run time and the period in milliseconds both come from CubeUtils;
        // Timer.schedule then repeats with fixed delay after that first run.
        Date today = CubeUtils.createStartDate(updateHour, updateFrequency);
        long updateFrequencyInMilliSeconds = CubeUtils.createScheduleTime(updateFrequency);
        // 启动定时生成任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Marks packs for forced generation before the build starts; generateCubes spawns
                // its own thread, so this Timer task returns right away.
                BIBusiPackManager.getInstance().startForceGenerateCubes();
                getCubeManager().generateCubes(false, true);
            }
        }, today, updateFrequencyInMilliSeconds);
    }

    @Override
    public void generateCubes() {
        // 生成立方体
        new Thread() {
            @Override
            public void run() {
                // Sets LOADED and warms the indexes of tables in analysis packs, then sets state
                // 2, then starts a full non-init build on yet another thread; this outer thread
                // ends once that thread is started.
                CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADED);
                loadCurrentTableColumns();
                setStatue((byte) 2);
                generateCubes(false, false);
            }
        }.start();
    }

    @Override
    public void generateCube(BIIncrementalUpdateTable table) {
        // Runs on the caller's thread, unlike generateCubes, so the caller blocks until the single
        // table is rebuilt and swapped in.
        int waiting = ++TIMER_WAITING;
        waitThenSetBuilding(waiting);
        // Clearing the shared flag after waiting lets later generateCubes threads get past their
        // early return.
        watingThread = false;
        try {
            //删除temp文件夹
            deleteTempFolder();
            System.out.println(getCurrentDateTime() + "表" + table.getDbName() + "." + table.getTableName() + "全量更新开始");
            long start = System.currentTimeMillis();
            BILogManager.getInstance().logStart();
            setStatue((byte) 1);
            // Always a full rebuild; generateOneTable logs and swallows its own failures, so the
            // link index steps below still run when the table fails.
            generateOneTable(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
            BILogManager.getInstance().logRelationStart();
            // The basic link index for this table comes first, then the in-use link indexes
            // limited to this table, and both are written before anything is swapped.
            gengerateBasicOneTableLinkIndex(table.createKey());
            generateOneTableLinkedIndex(getRelationInUse(), table.createKey());
            // Handles held for the generating copy are released first, so none remain when the
            // directories are renamed.
            CubeGeneratingTableIndexLoader.getInstance().releaseAll();
            System.out.println("开始替换旧文件，停止所有分析");
            long rename = System.currentTimeMillis();
            //停止所有分析
            CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADING);
            // With analysis stopped, live indexes are released before renameToCurrentDirect, so
            // the swap happens with no index loaded from the old files.
            CubeIndexLoader.getInstance().releaseAll();
            renameToCurrentDirect();
            System.out.println("替换完成！耗时：" + DateUtils.timeCostFrom(rename));
            System.out.println(getCurrentDateTime() + " 全量更新总计耗时:" + DateUtils.timeCostFrom(start));
        } catch (Throwable e) {
            // Any Throwable, errors included, is printed and not rethrown; the finally block still
            // restores analysis.
            e.printStackTrace();
        } finally {
            //开始分析
            CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADED);
            // Runs on success and on failure, so analysis always returns to LOADED with state 2
            // and nodes recalculated against whatever files are current.
            reCalculateNodes();
            setStatue((byte) 2);
            BILogManager.getInstance().logEnd();
        }
    }

    /**
     * Returns at once. The whole build, including its failures, happens on a new thread, and its
     * outcome is visible only through status, state and log calls.
     */
    @Override
    public void generateCubes(final boolean isInit, final boolean isStartChecking) {
        new Thread() {
            @Override
            public void run() {
                // A thread that starts while the shared waiting flag is set quits without
                // building; generateCube and generateCubes clear the flag once they are past
                // waitThenSetBuilding.
                if (watingThread) {
                    return;
                }
                int waiting = ++TIMER_WAITING;
                // 正在更新数据要阻塞一下
                waitThenSetBuilding(waiting);
                try {
                    deleteTempFolder();
                    System.out.println(getCurrentDateTime() + " 开始构建多维数据库");
                    //重新生成之前抛弃索引
                    CubeIndexLoader.getInstance().releaseAll();
                    BILogManager.getInstance().logStart();
                    watingThread = false;
                    long start = System.currentTimeMillis();
                    if (isInit || isStartChecking) {

                    } else {

                    }

                    // 开始读写数据库,将数据写入多维数据库文件
                    setStatue((byte) 1);

                    // Table data is written first, skipping up-to-date tables unless isInit is
                    // true. Basic link indexes follow, then the linked indexes for the fields
                    // returned by getRelationInUse.
                    generateBasicTable(isInit);

                    BILogManager.getInstance().logRelationStart();

                    gengerateBasicLinkIndex(isInit);
                    // Fields whose tables CubeUtils.containsTable rejects are dropped inside
                    // generateLinkedIndex.
                    Set<ColumnFieldKey> linkedfields = getRelationInUse();
                    generateLinkedIndex(linkedfields, isInit);
                    System.out.println("开始替换旧文件，停止所有分析");
                    long rename = System.currentTimeMillis();
                    CubeGeneratingTableIndexLoader.getInstance().releaseAll();
                    //停止所有分析
                    CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADING);
                    CubeIndexLoader.getInstance().releaseAll();
                    renameToCurrentDirect();
                    System.out.println("替换完成！耗时：" + DateUtils.timeCostFrom(rename));
                    System.out.println(getCurrentDateTime() + " 构建多维度数据库总计耗时:" + DateUtils.timeCostFrom(start));
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    //开始分析
                    CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADED);
                    // After analysis resumes, the indexes for tables in the generating packs are
                    // warmed and the pack map is rebuilt from them. The pack manager is then told
                    // the build finished, on success or failure alike.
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
     * Rebuilds analysisTablePackage as a map from table key to the names of the packs that contain
     * that table, and collects one Tableloader per table entry. Example: a table T listed in packs
     * A and B maps to {A, B} and gets two loaders. The loaders run through
     * CubeUtils.invokeCubeThreads only after the lock is released.
     */
    private void loadTableColumns(BIBusiPack[] packs) {
        List<Tableloader> loader = new ArrayList<Tableloader>();
        synchronized (analysisTablePackage) {
            // Clearing and refilling inside one synchronized block means code locking on the same
            // map sees either the old contents or the complete new contents.
            analysisTablePackage.clear();
            for (BIBusiPack pack : packs) {
                // Null entries in the pack array are skipped.
                if (pack != null) {
                    Iterator tableIterator = pack.getConnectionIterator();
                    while (tableIterator.hasNext()) {
                        Map.Entry<String, BIBusiTable[]> entry = (Map.Entry<String, BIBusiTable[]>) tableIterator.next();
                        String dbName = entry.getKey();
                        for (BIBusiTable table : entry.getValue()) {
                            String tableName = table.getName();
                            String schema = table.getSchema();
                            String dbLink = table.getDBLink();
                            loader.add(new Tableloader(dbName, schema, tableName, dbLink));
                            BITableKey bitable = new BITableKey(dbName, schema, tableName, dbLink);
                            Set<String> set = analysisTablePackage.get(bitable);
                            if (set == null) {
                                set = new HashSet<String>();
                                analysisTablePackage.put(bitable, set);
                            }
                            set.add(pack.getName());
                        }
                    }
                }
            }
        }
        // If the wait for the loader threads is interrupted, the index loader status becomes
        // UNLOAD and the interruption is not rethrown.
        try {
            // 运行读取单表的线程
            CubeUtils.invokeCubeThreads(loader);
        } catch (InterruptedException e) {
            // 状态设置为异常
            CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.UNLOAD);
        }
    }

    /**
     * 读取使用到的updatesetting
     */
    private void loadCurrentTableColumns() {
        // Uses the packs currently in use for analysis; loadGeneratingTableColumns uses the packs
        // being generated.
        loadTableColumns(BIBusiPackManager.getInstance().getAllAnalysisUseBIPack());
    }

    private void loadGeneratingTableColumns() {
        loadTableColumns(BIBusiPackManager.getInstance().getAllGeneratingBIPack());
    }

    /**
     * Callable that loads one table's index through CubeIndexLoader.getTableIndex. Any Throwable
     * is ignored and null is always returned, so the call itself never fails.
     */
    private class Tableloader implements Callable {

        private String dbName;
        private String tableName;
        private String schema;
        private String dbLink;

        private Tableloader(String dbName, String schema, String tableName, String dbLink) {
            this.dbName = dbName;
            this.tableName = tableName;
            this.schema = schema;
            this.dbLink = dbLink;
        }

        @Override
        public Object call() throws Exception {
            try {
                CubeIndexLoader.getInstance().getTableIndex(dbName, schema, tableName, dbLink);
            } catch (Throwable e) {

            }
            return null;
        }

    }

    /**
     * Builds in-use linked indexes in parallel, one LinkedInUseIndexLoader per field whose table
     * CubeUtils.containsTable accepts. An interrupted wait is logged, and the timing line is still
     * printed.
     */
    private void generateLinkedIndex(Set<ColumnFieldKey> fields, boolean isInit) {
        List<LinkedInUseIndexLoader> loaders = new ArrayList<LinkedInUseIndexLoader>();
        long start = System.currentTimeMillis();
        for (ColumnFieldKey column : fields) {
            BITableKey task = column.createKey();
            if (CubeUtils.containsTable(task)) {
                loaders.add(new LinkedInUseIndexLoader(column, isInit));
            }
        }
        try {
            CubeUtils.invokeCubeThreads(loaders);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        System.out.println("使用中关联索引准备完毕, 耗时:" + DateUtils.timeCostFrom(start));
    }

    /**
     * 加载使用中的基础关联
     */
    private void gengerateBasicLinkIndex(boolean isInit) {
        // Walks every generating pack and queues one LinkedBasicIndexLoader per distinct table
        // key; linkSet keeps a table listed in several packs or connections from being indexed
        // twice.
        BIBusiPack[] packs = BIBusiPackManager.getInstance().getAllGeneratingBIPack();
        List<LinkedBasicIndexLoader> loadesrs = new ArrayList<LinkedBasicIndexLoader>();
        long start = System.currentTimeMillis();
        Set<BITableKey> linkSet = new HashSet<BITableKey>();
        for (BIBusiPack pack : packs) {
            if (pack != null) {
                Iterator tableIterator = pack.getConnectionIterator();
                while (tableIterator.hasNext()) {
                    Map.Entry<String, BIBusiTable[]> entry = (Map.Entry<String, BIBusiTable[]>) tableIterator.next();
                    String dbName = entry.getKey();
                    for (BIBusiTable table : entry.getValue()) {
                        String tableName = table.getName();
                        String schema = table.getSchema();
                        String dbLink = table.getDBLink();
                        if (!linkSet.contains(new BITableKey(dbName, schema, tableName, dbLink))) {
                            linkSet.add(new BITableKey(dbName, schema, tableName, dbLink));
                            loadesrs.add(new LinkedBasicIndexLoader(dbName, schema, tableName, dbLink, isInit));
                        }
                    }
                }
            }
        }
        try {
            CubeUtils.invokeCubeThreads(loadesrs);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        System.out.println("基础关联索引准备完毕, 耗时:" + DateUtils.timeCostFrom(start));
    }

    /**
     * 生成正在生成的业务包中的表及其关联表，版本号和列都正确且不强制生成的表跳过
     */
    private void generateBasicTable(boolean isInit) {
        // The exsits set is shared by all packs and by the login-user table below. Each table,
        // including related tables added inside generateTable, is therefore built at most once per
        // run.
        HashSet<BITableKey> exsits = new HashSet<BITableKey>();
        BIBusiPack[] packs = BIBusiPackManager.getInstance().getAllGeneratingBIPack();
        for (BIBusiPack pack : packs) {
            if (pack != null) {
                Iterator tableIterator = pack.getConnectionIterator();
                while (tableIterator.hasNext()) {
                    Map.Entry<String, BIBusiTable[]> entry = (Map.Entry<String, BIBusiTable[]>) tableIterator.next();
                    String dbName = entry.getKey();
                    for (BIBusiTable table : entry.getValue()) {
                        String tableName = table.getName();
                        String schema = table.getSchema();
                        String dbLink = table.getDBLink();
                        generateTable(exsits, isInit, dbName, schema, tableName, dbLink);
                    }
                }
            }
        }
        // Runs last with the same set, so the user-info table is skipped if a pack or a relation
        // already built it this run.
        generateUserInfoBasicTable(exsits, isInit);
    }

    /**
     * Builds the table behind the login-user data source when both the user info and its source
     * exist; otherwise it does nothing.
     */
    private void generateUserInfoBasicTable(Set<BITableKey> exsits, boolean isInit) {
        BILoginUserInfo info = BIConnectionManager.getInstance().getLoginUserInfo();
        if (info != null) {
            BITableDataSource source = info.getTableDataSource();
            if (source != null) {
                generateTable(exsits, isInit, source.getDbName(), source.getSchema(), source.getTableName(), source.getDBLink());
            }
        }
    }

    /**
     * Always a full rebuild with TableDataLoader, without the version and column check that
     * generateTable applies. On failure the loader's output is deleted and the error is logged
     * against the table; the loader is released in every case and nothing is rethrown.
     */
    @Override
    public void generateOneTable(String dbName, String schema, String tableName, String dbLink) {
        // 先清空该表的临时文件夹
        File tempFolder = new File(CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink));
        if (tempFolder.exists()) {
            tempFolder.delete();
        }
        // mkdirs recreates the folder so the loader has a temp location to write into.
        tempFolder.mkdirs();

        // 将数据写入新建的多维数据库文件
        int oldVersion = getOldVersion(CubeUtils.createTablePath(dbName, schema, tableName, dbLink), dbName, schema, tableName, dbLink);
        TableDataLoader loader = new TableDataLoader(dbName, schema, tableName, dbLink, oldVersion);
        long start = System.currentTimeMillis();
        try {
            loader.generateCube();
            System.out.println("生成：" + dbName + "." + tableName + "耗时：" + DateUtils.timeCostFrom(start));
        } catch (Exception e) {
            // 删除相应的数据库和临时文件
            loader.delete();
            e.printStackTrace();
            System.out.println("生成：" + dbName + "." + tableName + " 失败");
            BILogManager.getInstance().error_table(new BITableKey(dbName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
        } finally {
            loader.release();
        }
    }

    /**
     * Builds one table and then its directly related tables. The main table is built when isInit
     * is true or checkVersion fails, and only if nothing earlier this run built it. Related tables
     * come from foreign relations (primary key side) and import relations (foreign key side). The
     * loop here builds them itself instead of calling generateTable, so relations of related
     * tables are not followed.
     */
    private void generateTable(Set<BITableKey> exsits, boolean isInit, String dbName, String schema, String tableName, String dbLink) {

        BITableKey table;
        try {
            String path = CubeUtils.createTablePath(dbName, schema, tableName, dbLink);
            boolean is = checkVersion(false, path, dbName, schema, tableName, dbLink);
            // Cases: with isInit false and a current table, nothing is built, related tables
            // included; with isInit false and a stale table, it is rebuilt; with isInit true, it
            // is rebuilt whatever checkVersion returned.
            if ((isInit || !is) && !exsits.contains(new BITableKey(dbName, schema, tableName, dbLink))) {
                table = new BITableKey(dbName, schema, tableName, dbLink);
                int oldVersion = getOldVersion(path, dbName, schema, tableName, dbLink);
                // 先清空该表的临时文件夹
                File tempFolder = new File(CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink));
                if (tempFolder.exists()) {
                    tempFolder.delete();
                }
                tempFolder.mkdirs();
                // Recorded before building, so a failed build still counts as done and is not
                // retried through a later relation in the same run.
                exsits.add(table);

                // 将数据写入新建的多维数据库文件
                boolean isValidRebuild = is && BIConnectionManager.getInstance().isIncrementalUpdate(new BITableKey(dbName, schema, tableName, dbLink));

                // Incremental loading needs both a passing version check and incremental update
                // configured for the table. This branch sees is as true only when isInit is true,
                // so an incremental load here happens only on an init run; a stale table always
                // gets a full TableDataLoader.
                TableDataLoader loader = null;
                if (isValidRebuild) {
                    loader = new TableDataIncreaseLoader(dbName, schema, tableName, dbLink, oldVersion);
                } else {
                    loader = new TableDataLoader(dbName, schema, tableName, dbLink, oldVersion);
                }
                long start = System.currentTimeMillis();
                try {
                    loader.generateCube();
                    System.out.println("生成：" + dbName + "." + tableName + "耗时：" + DateUtils.timeCostFrom(start));
                } catch (Exception e) {
                    // 删除相应的数据库和临时文件
                    loader.delete();
                    e.printStackTrace();
                    System.out.println("生成：" + dbName + "." + tableName + " 失败");
                    BILogManager.getInstance().error_table(new BITableKey(dbName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
                } finally {
                    loader.release();
                }
                // 对于关联表也需要生成一份
                Set<BIAbstractFieldDefine> targetTables = new HashSet<BIAbstractFieldDefine>();
                // A set lists a table reached through several relations once, using
                // BIAbstractFieldDefine's own equality; only each field's table identity is used
                // below.
                Iterator<BITableRelation> connItr = BIConnectionManager.getInstance().getForeignConnectionIterator(dbName, schema, tableName, dbLink);
                while (connItr.hasNext()) {
                    BITableRelation next = connItr.next();
                    targetTables.add(next.getPrimaryKey());
                }
                connItr = BIConnectionManager.getInstance().getImportConnectionIterator(dbName, schema, tableName, dbLink);
                while (connItr.hasNext()) {
                    BITableRelation next = connItr.next();
                    targetTables.add(next.getForeignKey());
                }
                for (BIAbstractFieldDefine targetCol : targetTables) {
                    String targetDbName = targetCol.getDbName();
                    // tableName, schema and dbLink are overwritten with the related table's
                    // values. From here on, including in the outer catch's log entry, they name
                    // the last related table rather than the table passed in.
                    tableName = targetCol.getTableName();
                    schema = targetCol.getSchema();
                    dbLink = targetCol.getDBLink();
                    String oldPath = CubeUtils.createTablePath(targetDbName, schema, tableName, dbLink);
                    boolean oldCheck = checkVersion(false, oldPath, targetDbName, schema, tableName, dbLink);
                    // Skipped when already built this run, or when this is not an init run and the
                    // stored files still match. On an init run a current related table is rebuilt,
                    // incrementally if that is configured.
                    if ((!isInit && oldCheck) || exsits.contains(new BITableKey(targetDbName, schema, tableName, dbLink))) {
                        continue;
                    }
                    oldVersion = getOldVersion(oldPath, targetDbName, schema, tableName, dbLink);
                    // 先清空该表的临时文件夹
                    tempFolder = new File(CubeUtils.createTableTempPath(targetDbName, schema, tableName, dbLink));
                    if (tempFolder.exists()) {
                        tempFolder.delete();
                    }
                    tempFolder.mkdirs();
                    exsits.add(new BITableKey(targetDbName, schema, tableName, dbLink));

                    isValidRebuild = oldCheck && BIConnectionManager.getInstance().isIncrementalUpdate(new BITableKey(targetDbName, schema, tableName, dbLink));
                    if (isValidRebuild) {
                        loader = new TableDataIncreaseLoader(targetDbName, schema, tableName, dbLink, oldVersion);
                    } else {
                        loader = new TableDataLoader(targetDbName, schema, tableName, dbLink, oldVersion);
                    }
                    start = System.currentTimeMillis();
                    try {
                        loader.generateCube();
                        System.out.println("生成：" + targetDbName + "." + tableName + "耗时：" + DateUtils.timeCostFrom(start));
                    } catch (Exception e) {
                        // 删除相应的数据库和临时文件
                        loader.delete();
                        e.printStackTrace();
                        System.out.println("生成：" + targetDbName + "." + tableName + " 失败");
                        BILogManager.getInstance().error_table(new BITableKey(targetDbName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
                    } finally {
                        loader.release();
                    }
                }


            }
        } catch (Exception e) {
            // Anything thrown outside the per-loader try blocks is logged against the table key
            // and not rethrown.
            BILogManager.getInstance().error_table(new BITableKey(dbName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
        }
    }

    /**
     * Reads the first line of version_table.fcube in oldPath as an integer. A missing file, an
     * empty file or any read or parse failure yields 0. Example: a first line of "12" returns 12,
     * and "abc" returns 0.
     */
    private int getOldVersion(String oldPath, String dbName, String schema, String tableName, String dbLink) {
        // 获取旧数据库的版本号
        File oldFile = new File(oldPath, "version_table.fcube");
        try {
            if (!oldFile.exists()) {
                return 0;
            }
            List oldLines = CubeUtils.readFileByLines(oldFile);
            if (oldLines.size() <= 0) {
                // 首次生成
                return 0;
            }
            return Integer.parseInt((String) oldLines.get(0));
        } catch (Exception e1) {
            return 0;
        }
    }

    /**
     * Returns true only when version_cube.fcube exists, its first line parses to 27 and
     * checkColumns accepts the stored columns. Anything thrown by checkColumns ends in false,
     * including its read of main.fcube, which sits outside its own try. isCluster picks the data
     * source type used to count the expected columns.
     */
    @Override
    public boolean checkVersion(boolean isCluster, String dbPath, String dbName,
                                String schema, String tableName, String dbLink) {
        try {
            File file = new File(dbPath, "version_cube.fcube");
            if (!file.exists()) {
                return false;
            }
            List lines = CubeUtils.readFileByLines(file);
            if (lines.size() <= 0) {
                // 首次生成
                return false;
            }
            // 首先检查版本号
            int version = Integer.parseInt((String) lines.get(0));
            if (version != 27) {
                return false;
            }

            return checkColumns(isCluster, dbPath,
                    dbName, schema, tableName, dbLink);
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * 检查Columns中前面列是否对应
     *
     * @return 列若相同，返回true
     */
    private boolean checkColumns(boolean isCluster, String dbPath,
                                 String dbName, String schema, String tableName, String dbLink) {

        File file = new File(dbPath, "main.fcube");
        Iterator it = CubeUtils.readFileByLines(file).iterator();
        try {
            List<BIDataColumn> columns = new ArrayList<BIDataColumn>();
            while (it.hasNext()) {
                String line = (String) it.next();
                JSONObject json = new JSONObject(line);
                BIDataColumn columnInfo = new BIDataColumn();
                columnInfo.parseJSON(json);
                columnInfo.setDbName(dbName);
                columnInfo.setSchema(schema);
                columns.add(columnInfo);
            }
            // 计算出列数
            BITableDataSource source;
            // The cluster data source is used only when isCluster is true; generateTable in this
            // class always passes false.
            if (isCluster) {
                source = new BIClusterTableDataSource(dbName, schema, tableName, dbLink);
            } else {
                source = new BITableDataSource(dbName, schema, tableName, dbLink);
            }
            BITable biTable = source.getBaseBITable();
            int baseColumnLength = biTable.getBIColumnLength();
            int actualColumnLength = baseColumnLength;
            BIFieldRelation relation = BIConnectionManager.getInstance().getFieldRelation();
            BIFieldGroupRelation[] groupAry = relation.getFieldGroupRelation(source.getDbName(), source.getSchema(),
                    source.getTableName(), source.getDBLink());
            if (groupAry != null) {
                actualColumnLength += groupAry.length;
            }
            BIFieldFormulaRelation[] formula = relation.getFieldFormulaRelation(source.getDbName(), source.getSchema(),
                    source.getTableName(), source.getDBLink());
            if (formula != null) {
                actualColumnLength += formula.length;
            }
            BIFieldUnionRelation unionRelation = relation.getFieldUnionRelation(source.getDbName(),
                    source.getSchema(), source.getTableName(), source.getDBLink());
            if (unionRelation != null) {
                actualColumnLength += unionRelation.getColumnLength();
            }
            // Fewer stored columns than expected marks the table as out of date; this check also
            // keeps the index reads below within range.
            if (columns.size() < actualColumnLength) {
                return false;
            }

            int index = 0;
            // 检查普通列
            for (int i = 0; i < baseColumnLength; i++, index++) {
                if (!ComparatorUtils.equals(columns.get(index).getFieldName(), biTable.getBIColumn(i).getColumnName())) {
                    return false;
                }
            }
            if (groupAry != null) {
                for (int i = 0; i < groupAry.length; i++, index++) {
                    // Group columns are compared with isColumnChanged against the group definition
                    // instead of by name.
                    if (columns.get(index).isColumnChanged(groupAry[i])) {
                        return false;
                    }
                }
            }
            if (formula != null) {
                for (int i = 0; i < formula.length; i++, index++) {
                    if (!ComparatorUtils.equals(columns.get(index).getFieldName(), formula[i].getFieldName())) {
                        return false;
                    }
                }
            }
            if (unionRelation != null) {
                for (int i = 0; i < unionRelation.getColumnLength(); i++, index++) {
                    if (!ComparatorUtils.equals(columns.get(index).getFieldName(), unionRelation.getFieldName(i))) {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {
            // Parse and lookup failures are logged and fall through to false.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 删除temp文件夹
     */
    @Override
    public void deleteTempFolder() {
        // The temp path is the current environment path plus the cube base path and a _temp
        // suffix, and the whole folder is removed; both build paths call this before writing.
        String path = FRContext.getCurrentEnv().getPath();
        path = path + BIConstant.CUBEINDEX.BASEPATH + "_temp";
        CubeUtils.deleteFolder(new File(path));
    }

}
