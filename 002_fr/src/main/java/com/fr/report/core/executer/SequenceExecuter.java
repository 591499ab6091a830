/*
 * Collects the result blocks of a poly sheet that runs block by block. Each block owns one slot at
 * its position in the list, and createExecuter builds each block's context from the shared sheet
 * and parameters. Subclasses join the filled slots into a ResultReport and name the actor type.
 */
package com.fr.report.core.executer;

import com.fr.report.block.ResultBlock;
import com.fr.report.core.base.ReportContext;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聚合报表按块执行时收结果的执行器: 每个块一个位置, 结果按块的序号放, 最后拼成结果报表.
 */
public abstract class SequenceExecuter {

    protected PolyWorkSheet tplReport;
    protected Map parameterMap;
    protected List reslist;

    public SequenceExecuter(PolyWorkSheet psheet, Map map) {
        this.tplReport = psheet;
        this.parameterMap = map;
        // The list is pre-filled with one null per block so that addResult can set any index in
        // any order. Calling set on an empty list would throw, and add would shift the later
        // entries.
        int count = psheet.getBlockCount();
        this.reslist = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            this.reslist.add(null);
        }
    }

    /**
     * 块的执行器; scheduler不为null时块经它解析对别的块的引用
     */
    public ReportContext createExecuter(TemplateBlock block, PolyExecuter scheduler) {
        return block.createExecuter(this.tplReport, this.parameterMap, scheduler);
    }

    /**
     * Replaces the slot for the given block index, and an index at or beyond the block count
     * throws IndexOutOfBoundsException. Slots that are never filled stay null.
     */
    public void addResult(int index, ResultBlock result) {
        this.reslist.set(index, result);
    }

    public abstract ResultReport result();

    public abstract Actor getExeType();
}
