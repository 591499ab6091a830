/*
 * Hands out one monitor object per id, shared across threads, with a count of outstanding takes.
 * Each thread records the ids it took in its own stack. releaseIDLock pops the latest id and drops
 * the map entry when that count reaches zero. Callers synchronize on the returned object
 * themselves; this class only tracks how long that object stays in the map.
 */
package com.fr.fs.cache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 每个id一个锁对象, 用的线程都释放后丢掉; 释放的是本线程最近取的那个
 */
public class IDLockCreator {

    /**
     * Each value is {monitor, Integer count}; all access happens while synchronized on this map.
     */
    private final Map<Long, Object[]> locks = new HashMap<Long, Object[]>();
    private final ThreadLocal<LinkedList<Long>> held = new ThreadLocal<LinkedList<Long>>() {
        protected LinkedList<Long> initialValue() {
            return new LinkedList<Long>();
        }
    };

    public Object getIDLock(long id) {
        Long key = new Long(id);
        synchronized (locks) {
            Object[] lock = locks.get(key);
            if (lock == null) {
                lock = new Object[]{new Object(), new Integer(0)};
                locks.put(key, lock);
            }
            lock[1] = new Integer(((Integer) lock[1]).intValue() + 1);
            held.get().addLast(key);
            return lock[0];
        }
    }

    public void releaseIDLock() {
        synchronized (locks) {
            // A release on a thread that holds nothing does nothing.
            if (held.get().isEmpty()) {
                return;
            }
            Long key = held.get().removeLast();
            Object[] lock = locks.get(key);
            int count = ((Integer) lock[1]).intValue() - 1;
            if (count <= 0) {
                locks.remove(key);
            } else {
                lock[1] = new Integer(count);
            }
        }
    }
}
