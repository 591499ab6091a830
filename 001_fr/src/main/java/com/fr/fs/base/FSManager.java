/*
 * Hands out one shared FSKeeper, created when the class loads.
 */
package com.fr.fs.base;

/**
 * 平台的管理: 决定访问的FSKeeper
 */
public class FSManager {

    private static final FSKeeper KEEPER = new FSKeeper();

    private FSManager() {
    }

    public static FSKeeper getFSKeeper() {
        return KEEPER;
    }
}
