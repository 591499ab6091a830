/*
 * A record of front-end details attached to a CBCell. CrossGroupExecutor wraps each cell in its
 * own one-element list, sets the name and type, and fills in the dimension JSON on value cells
 * from their cross value.
 */
package com.fr.bi.cube.engine.report;

import com.fr.bi.data.BIConstant;

import java.io.Serializable;
import java.util.List;

/**
 * 格子对应的前台信息:名字(维度或指标),类型(BIConstant.CBCELL),维度取值的json,展开路径
 */
public class CBBoxElement implements Serializable {

    private static final long serialVersionUID = 4125712309162719844L;
    /**
     * The list is kept as it was passed in, so later changes to it show up here.
     */
    private List cells;
    private String name;
    /**
     * An element that is never given a type counts as a normal cell.
     */
    private int type = BIConstant.CBCELL.NORMAL;
    private String dimensionJSON;
    private String indexString;
    private boolean expand;

    public CBBoxElement(List cells) {
        this.cells = cells;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDimensionJSON() {
        return dimensionJSON;
    }

    public void setDimensionJSON(String dimensionJSON) {
        this.dimensionJSON = dimensionJSON;
    }

    public String getIndexString() {
        return indexString;
    }

    public void setIndexString(String indexString) {
        this.indexString = indexString;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
