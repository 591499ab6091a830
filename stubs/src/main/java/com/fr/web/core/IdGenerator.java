// Stand-in for the host's tree node ids: one sequence per tree.
package com.fr.web.core;

public class IdGenerator {

    private int next = 0;

    public synchronized int nextId() {
        return next++;
    }
}
