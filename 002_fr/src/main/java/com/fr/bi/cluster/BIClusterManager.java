package com.fr.bi.cluster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BI集群:登记的从服务器(ip:port);没有从服务器时不用集群,魔方在本机建和读
 */
public class BIClusterManager {

    private static BIClusterManager manager = new BIClusterManager();
    private List<String> slaves = new ArrayList<String>();

    public static BIClusterManager getInstance() {
        return manager;
    }

    public synchronized void addSlave(String slave) {
        if (!slaves.contains(slave)) {
            slaves.add(slave);
        }
    }

    public synchronized void removeSlave(String slave) {
        slaves.remove(slave);
    }

    public synchronized boolean useCluster() {
        return !slaves.isEmpty();
    }

    public synchronized Iterator<String> slaveListIterator() {
        return new ArrayList<String>(slaves).iterator();
    }
}
