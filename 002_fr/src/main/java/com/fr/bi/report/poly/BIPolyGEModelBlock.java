/*
 * Template block that gathers several workbooks under one block name together with its position
 * and an attribute map. Workbooks are kept in the order added and exposed as an iterator;
 * executing the block hands the whole block to a BIPolyGEModelBlockExecuter.
 */
package com.fr.bi.report.poly;

import com.fr.bi.report.core.cal.BIPolyGEModelBlockExecuter;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.base.ReportContext;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.TemplateReport;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 放几个组件工作簿的块:各工作簿的结果块拼在一起,占着块的位置(bounds)和块的属性
 */
public class BIPolyGEModelBlock implements TemplateBlock {

    private String blockName;
    private List<WorkBook> workBooks = new ArrayList<WorkBook>();
    /**
     * getBlockAttr returns this map itself, so callers change the block's attributes in place.
     */
    private Map blockAttr = new HashMap();
    private Rectangle bounds = new Rectangle();

    public BIPolyGEModelBlock(String blockName) {
        this.blockName = blockName;
    }

    public void addWorkBook(WorkBook book) {
        workBooks.add(book);
    }

    public Iterator getWBIterator() {
        return workBooks.iterator();
    }

    public String getBlockName() {
        return blockName;
    }

    public boolean isCells() {
        return false;
    }

    public Map getBlockAttr() {
        return blockAttr;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * The rectangle is stored as given, not copied, so later changes to it move the block.
     */
    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public ReportContext createExecuter(TemplateReport report, Map parameters, PolyExecuter scheduler) {
        return new BIPolyGEModelBlockExecuter(report, this, parameters, scheduler);
    }
}
