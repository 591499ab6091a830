/*
 * Holds the box elements created for one template cell, plus a description and a data model.
 * ExpandContext builds the block, sets boxElements once the parent cells are expanded, and reads
 * result cells back through those elements.
 */
package com.fr.report.core.box;

import com.fr.general.data.DataModel;
import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个模板格的全部盒子元素: 父格的每个结果格(或每对左、上父结果格)各有一个.
 */
public class BoxBlock {

    TemplateCellElement cellElement;
    /**
     * Starts empty, so a block read before it is filled yields no result cells.
     */
    BoxElement[] boxElements = new BoxElement[0];
    Map dataModelMap = new HashMap();

    private String description;
    private DataModel dataModel;
    /**
     * Always true, because no member of this class changes it.
     */
    private boolean singleDataModel = true;

    BoxBlock(TemplateCellElement cellElement) {
        this.cellElement = cellElement;
    }

    public ColumnRow getColumnRow() {
        return ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 各盒子元素共用一个数据模型时为true
     */
    public boolean isSingleDataModel() {
        return singleDataModel;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }
}
