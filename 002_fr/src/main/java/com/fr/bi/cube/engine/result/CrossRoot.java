/*
 * Holds a cross-table result as serializable state. The root label is fixed at construction. The
 * column-header tree, the row-header tree and the grid of cells are all set later through setters.
 */
package com.fr.bi.cube.engine.result;

import java.io.Serializable;

/**
 * 交叉表的结果:左上角,列头树,行头树,以及[行][列]的交叉值(含汇总行列)
 */
public class CrossRoot implements Serializable {

    private static final long serialVersionUID = 7163412005117393740L;
    private Object rootLabel;
    private Node columnNode;
    private Node rowNode;
    /**
     * Indexed as [row][column], and summary rows and columns are included. The setter stores the
     * given array without copying it.
     */
    private CrossValue[][] crossMap;

    public CrossRoot(Object rootLabel) {
        this.rootLabel = rootLabel;
    }

    public Object getRootLabel() {
        return rootLabel;
    }

    public Node getColumnNode() {
        return columnNode;
    }

    public void setColumnNode(Node columnNode) {
        this.columnNode = columnNode;
    }

    public Node getRowNode() {
        return rowNode;
    }

    public void setRowNode(Node rowNode) {
        this.rowNode = rowNode;
    }

    public CrossValue[][] getCrossMap() {
        return crossMap;
    }

    public void setCrossMap(CrossValue[][] crossMap) {
        this.crossMap = crossMap;
    }
}
