/*
 * Runs a summary widget block in two steps. execute4Expand asks the BIEngineExecutor for the
 * [column][row] grid and keeps it. execute4Poly then copies the template block's settings into a
 * new result block, sets the grid as its cell case and fits column widths. execute4Poly reads the
 * stored grid, so execute4Expand must run first, and it then drops both the grid and the executor.
 * One static BITableStyle is shared by every instance and by CrossGroupExecutor.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.exception.TooManySumarysException;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.CBCellCase;
import com.fr.bi.report.data.target.style.BITableStyle;
import com.fr.bi.report.poly.BIPolyAnalyECBlock;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.A.E;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.ResultECBlock;

import java.util.Map;
import java.util.logging.Level;

/**
 * 汇总组件块的执行:先由引擎算出格子,再放进结果块
 */
public class CubeExecutor extends E {

    private static final long serialVersionUID = -6230616383318102548L;
    private static BITableStyle biTableStyle = new BITableStyle();

    public static BITableStyle getBITableStyle() {
        return biTableStyle;
    }

    private BIEngineExecutor executor;
    private AbstractPolyECBlock elementCase;
    private CBCell[][] cbcells;

    public CubeExecutor(BIEngineExecutor executor, AbstractPolyECBlock elementCase, Map para) {
        super(para);
        this.executor = executor;
        this.elementCase = elementCase;
    }

    /**
     * 没有权限和汇总太多照样抛出,别的错记下后给空的结果
     */
    public long execute4Expand(int expandType) {
        // The start time is returned so it can be passed to execute4Poly.
        long beginTime = System.currentTimeMillis();
        try {
            cbcells = executor.createCellElement();
        } catch (NoneAccessablePrivilegeException e) {
            throw e;
        } catch (TooManySumarysException e) {
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            cbcells = new CBCell[0][0];
        }
        return beginTime;
    }

    public ResultBlock execute4Poly(int expandType, long beginTime) {
        // expandType 3 selects the analysis block; any other value gives a plain page block.
        ResultECBlock block = expandType == 3 ? new BIPolyAnalyECBlock() : new PageECBlock();
        try {
            // Copies the template's settings but not its cells, which come from the computed grid.
            elementCase.cloneWithoutCellCase(block);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        block.setCellCase(new CBCellCase(cbcells));
        for (int i = 0; i < cbcells.length; i++) {
            for (int j = 0; j < cbcells[i].length; j++) {
                // Cells shown as HTML are left out of column fitting; cells without GUI attributes
                // are fitted.
                if (cbcells[i][j] != null && (cbcells[i][j].getCellGUIAttr() == null || !cbcells[i][j].getCellGUIAttr().isShowAsHTML())) {
                    block.shrinkTOFitColumnWidthForCellElement(cbcells[i][j]);
                }
            }
        }
        // Both references are released once the block holds the cells, so this method runs at most
        // once per execute4Expand.
        cbcells = null;
        executor = null;
        return block;
    }
}
