/*
 * Tracks, on the master, each slave's status byte and which slave built each table's cube. A table
 * builder calls getIdleSalve to claim a free slave. If none is free, it calls registWating, which
 * waits on the status map until registSlaveStatue reports a slave going idle or one second passes,
 * and then it tries again. Status reads and writes lock the manager itself, while the wake-up uses
 * the status map's monitor, so a waiting thread does not hold the manager lock.
 */
package com.fr.bi.cluster;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 主服务器上各从服务器的状态(BIConstant.CLUSTER.STATUS)和每张表的cube建在哪台从服务器上
 */
public class BIClusterStatusManager {

    /**
     * Created eagerly; getInstance always returns this one instance.
     */
    private static BIClusterStatusManager manager = new BIClusterStatusManager();
    private Map<String, Byte> status = new HashMap<String, Byte>();
    private Map<BITableKey, String> tables = new HashMap<BITableKey, String>();

    public static BIClusterStatusManager getInstance() {
        return manager;
    }

    /**
     * 从服务器空下来(在线或完成)时叫醒等空闲从服务器的线程
     */
    public void registSlaveStatue(String ip, byte st) {
        synchronized (this) {
            // The status is updated under the instance lock, and waiters are notified afterwards
            // on the separate status-map monitor.
            status.put(ip, st);
        }
        if (isIdle(st)) {
            synchronized (status) {
                status.notifyAll();
            }
        }
    }

    public synchronized byte getSlaveStatue(String ip) {
        Byte st = status.get(ip);
        // An address with no recorded status counts as offline.
        return st == null ? BIConstant.CLUSTER.STATUS.OFFLINE : st.byteValue();
    }

    private static boolean isIdle(byte st) {
        // ONLINE and READY are the only idle statuses.
        return st == BIConstant.CLUSTER.STATUS.ONLINE || st == BIConstant.CLUSTER.STATUS.READY;
    }

    public synchronized void registTable(BITableKey key, String ip) {
        tables.put(key, ip);
    }

    /**
     * 还没有建过时为null
     */
    public synchronized String getTableIP(BITableKey key) {
        return tables.get(key);
    }

    /**
     * 没有在建表,建关联或替换文件的从服务器;不在线的不算
     */
    public synchronized boolean isAllSlaveReady() {
        Iterator<String> it = BIClusterManager.getInstance().slaveListIterator();
        while (it.hasNext()) {
            byte st = getSlaveStatue(it.next());
            // Offline slaves are skipped, and any other non-idle status makes the result false. An
            // empty slave list gives true.
            if (st != BIConstant.CLUSTER.STATUS.OFFLINE && !isIdle(st)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 取一台空闲的从服务器并记为在建表,没有时为null
     */
    public synchronized String getIdleSalve() {
        Iterator<String> it = BIClusterManager.getInstance().slaveListIterator();
        while (it.hasNext()) {
            String ip = it.next();
            if (isIdle(getSlaveStatue(ip))) {
                // The slave is marked as generating inside the same synchronized call, so two
                // threads cannot claim the same slave.
                status.put(ip, BIConstant.CLUSTER.STATUS.GENERATINGTABLE);
                return ip;
            }
        }
        return null;
    }

    /**
     * 等到有从服务器空下来,最多等一秒再回去找
     */
    public void registWating(Object waiter) {
        // The timed wait caps each wait at one second, so a missed notification costs at most that
        // long; an interrupt just ends the wait early.
        synchronized (status) {
            try {
                status.wait(1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
