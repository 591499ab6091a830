/*
 * Maps a row number through each DirectTableConnection in the chain in turn, using getPrimaryRow
 * and then getNext.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.cube.engine.index.base.DirectTableConnection;

/**
 * 沿关联链从一行走到链最后的主键表上对应的行;没有链时就是这一行
 */
public class ConnectionRowGetter {

    private DirectTableConnection connection;

    public ConnectionRowGetter(DirectTableConnection connection) {
        this.connection = connection;
    }

    /**
     * 走不通时为-1
     */
    public int getConnectedRow(int row) {
        DirectTableConnection c = connection;
        // The walk stops as soon as a link returns a negative row, so later links are not queried.
        // A null chain returns the row unchanged.
        while (c != null && row > -1) {
            row = c.getPrimaryRow(row);
            c = c.getNext();
        }
        return row;
    }
}
