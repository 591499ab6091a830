/*
 * Runs a poly sheet whose blocks may reference one another through formulas. The constructor sizes
 * per-block lists (name map, state, executer, dependency flags, cost) to the block count, all
 * indexed by block position. execute asks the Actor for a SequenceExecuter, creates one executer
 * per block, then loops while findNextPending reports a block, passing the current executer to
 * executeAndRelease. Each block runs in two steps: computeCost calls execute4Expand, and
 * runElement or runDeferred later calls execute4Poly with that value, storing the result at the
 * block's index. The hooks use sequenceExecuter, which is set only while execute runs.
 */
package com.fr.report.core.executer;

import com.fr.report.core.A.C.A;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.base.DependencyScheduler;
import com.fr.report.core.base.ReportContext;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聚合块报表的执行器
 */
public class PolyExecuter extends A {


    protected PolyWorkSheet polySheet;

    protected SequenceExecuter sequenceExecuter;

    /**
     * 多块执行器。
     *
     * @param psheet 聚合块模板
     * @param map    参数
     */
    public PolyExecuter(PolyWorkSheet psheet, Map map) {
        super();

        // With a null sheet the lists stay unset and execute returns null at once.
        if (psheet != null) {
            int blockCount = psheet.getBlockCount();
            this.nameMap = new ListMap(blockCount);
            this.stateList = new IntList(blockCount);
            this.elementList = new ArrayList(blockCount);

            this.dependencyFlags = new ArrayList(blockCount);

            this.costList = new ArrayList(blockCount);

            TemplateBlock block = null;
            // 为每个块初始化对应位置
            for (int i = 0; i < blockCount; i++) {
                block = (TemplateBlock) psheet.getBlock(i);
                this.nameMap.put(block.getBlockName(), block);
                this.stateList.add(0);


                this.elementList.add(null);

                // Each block gets an int array with one slot per block, e.g. 3 blocks give three
                // arrays of length 3.
                this.dependencyFlags.add(new int[blockCount]);

                this.costList.add(null);
            }
        }
        this.polySheet = psheet;
        this.dependencyMap = map;
    }

    /**
     * 执行
     *
     * @param shell Actor
     * @return ResultReport 结果报表
     */
    public ResultReport execute(Actor shell) {
        ResultReport result = null;

        if (this.polySheet == null) {
            return result;
        }
        this.sequenceExecuter = shell.createPolySequenceExecuter(this.polySheet, this.dependencyMap, shell);

        // 依次执行
        this.executeBlocks();
        // The sequence executer is dropped even if building the result throws, so a finished
        // executer holds no block results.
        try {
            result = this.sequenceExecuter.result();
        } finally {
            this.sequenceExecuter = null;
        }
        return result;
    }

    /**
     * 为每个块创建执行器，再依次执行可执行的块
     */
    protected void executeBlocks() {
        int size = this.nameMap.size();
        for (int i = 0; i < size; i++) {
            TemplateBlock templateBlock = (TemplateBlock) this.nameMap.getByIndex(i);
            this.currentIndex = i;
            ReportContext te = null;
            // A block's executer receives this poly executer only when some cell formula
            // references a block or the block is a chart; otherwise it gets null.
            boolean noReference = (!this.hasFormulaReference()) && !(templateBlock instanceof PolyChartBlock);
            if (noReference) {
                te = this.sequenceExecuter.createExecuter(templateBlock, null);
            } else {
                te = this.sequenceExecuter.createExecuter(templateBlock, this);
            }
            this.elementList.set(this.currentIndex, te);

        }

        // All executers must exist before this loop starts, because any block may depend on one
        // created later.
        while (this.findNextPending()) {
            this.executeAndRelease(this.getCurrentElement());
        }
    }

    /**
     * 执行展开
     *
     * @param te 单块执行器
     * @return 传给execute4Poly的值
     */
    @Override
    protected long computeCost(ReportContext te) {
        return te.execute4Expand(this.sequenceExecuter.getExeType());
    }

    /**
     * 计算后操作
     *
     * @param element 单块执行器
     * @param cost    execute4Expand的返回值
     */
    @Override
    protected void runElement(ReportContext element, long cost) {
        // The result is stored at currentIndex, so that index must point at the element being run.
        this.sequenceExecuter.addResult(this.currentIndex, element.execute4Poly(this
                .sequenceExecuter.getExeType(), cost));
    }

    /**
     * 延迟计算
     *
     * @param index 延迟的计算索引
     */
    @Override
    protected void runDeferred(int index) {
        ReportContext element = (ReportContext) this.elementList.get(index);
        // Expects a Long to have been stored at index in costList; the slots start as null.
        this.sequenceExecuter.addResult(index, element.execute4Poly(this.sequenceExecuter
                .getExeType(), ((Long) this.costList.get(index)).longValue()));
    }

    /**
     * 获取索引为index的块名字
     *
     * @param list  块引用list
     * @param index 索引
     * @return 名字
     */
    @Override
    protected String getNameAt(List list, int index) {
        // Elements of the list must be BlockIntervalLiteral instances, or the cast fails.
        return ((BlockIntervalLiteral) list.get(index)).getBlockName();
    }

    /**
     * 获取当前执行器
     *
     * @return 执行器
     */
    @Override
    protected ReportContext getCurrentElement() {
        return (ReportContext) this.elementList.get(this.currentIndex);
    }

    /**
     * 获取索引处的模板块，非单元格块返回null
     *
     * @param index 块索引
     * @return 模板对象
     */
    @Override
    public TemplateElementCase getTemplateElementCase(int index) {
        TemplateBlock templateBlock = (TemplateBlock) this.nameMap.getByIndex(index);
        // Chart and other non-cell blocks give null, which callers must expect.
        return templateBlock.isCells() ? (TemplateElementCase) templateBlock : null;
    }

    /**
     * 单元格公式中是否存在块引用
     *
     * @return 是否存在引用。
     */
    public boolean hasFormulaReference() {
        int blockCount = this.nameMap.size();
        // With one block or none there is nothing to reference, so the scan is skipped.
        if (blockCount <= 1) {
            return false;
        }

        boolean existRefrence = false;
        List references = new ArrayList();
        for (int i = 0; i < blockCount; i++) {
            TemplateElementCase templateElementCase = this.getTemplateElementCase(i);
            if (templateElementCase == null) {
                continue;
            }
            // 找到其中的所有的Cell 的Formula
            for (Iterator iterator = templateElementCase.cellIterator(); iterator.hasNext(); ) {
                TemplateCellElement cellElment = (TemplateCellElement) iterator.next();
                if (cellElment == null) {
                    continue;
                }
                Object cellValue = cellElment.getValue();
                if ((cellValue instanceof Formula)) {
                    try {
                        // Each formula is parsed with a fresh calculator, and any block references
                        // it contains are appended to the shared list. Once the list is non-empty
                        // the result is true. A parse error is logged and the cell counts as
                        // having no reference.
                        Calculator.createCalculator().parse(((Formula) cellValue).getContent()).trav4HuntBIL(references);
                        if (references.size() > 0) {
                            existRefrence = true;
                            break;
                        }
                    } catch (ANTLRException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }

        }

        return existRefrence;
    }


    /**
     * 获取索引处的结果块，非单元格块返回null
     *
     * @param index 块索引
     * @return 结果对象
     */
    @Override
    public ResultElementCase getResultElementCase(int index) {
        // The result list is indexed by block position, so this works only after that block's
        // result has been added.
        ResultBlock resultBlock = (ResultBlock) this.sequenceExecuter.reslist.get(index);
        return resultBlock.isCells() ? (ResultElementCase) resultBlock : null;
    }
}
