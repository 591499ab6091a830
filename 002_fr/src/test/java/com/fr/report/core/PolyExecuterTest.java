/*
 * Executes a poly sheet of two cell blocks and a chart block under the view actor and, with the
 * sheet class renamed to BIPolyWorkSheet, under the bi actor. The head block comes first but reads
 * the body block through block~cell references, so it can only be filled after body; the tests
 * check it still holds the totals and stays at index 0 in the result. The chart block takes its
 * categories and series from body cells. Values trace from the records East/Ann/10, East/Cid/5,
 * West/Bob/20 in query order.
 */
package com.fr.report.core;

import com.fr.base.chart.BaseChartPainter;
import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.BIAnalyReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.poly.ResultPolySheet;
import com.fr.stable.ActorFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * 聚合sheet按块执行 (PolyExecuter), 图表块 (ChartBlockExecuter).
 */
public class PolyExecuterTest {

    /** 头块在前, 引用后面的明细块; 图表块也取明细块的值 */
    static final String BOARD = Templates.SALES
            + "<Report name=\"Board\" class=\"PolyWorkSheet\">"
            + "<Block name=\"head\"><C c=\"0\" r=\"0\" formula=\"=SUM(body~C1)\"/><C c=\"1\" r=\"0\" formula=\"=body~A1[2]\"/></Block>"
            + "<Block name=\"body\"><C c=\"0\" r=\"0\" ds=\"sales\" column=\"REGION\"/>"
            + "<C c=\"1\" r=\"0\" ds=\"sales\" column=\"NAME\" group=\"list\" left=\"A1\"/>"
            + "<C c=\"2\" r=\"0\" ds=\"sales\" column=\"AMOUNT\" left=\"B1\" dir=\"none\"/>"
            + "<C c=\"3\" r=\"0\" left=\"A1\" formula=\"=SUM(C1)\"/></Block>"
            + "<Chart name=\"chart\" type=\"bar\" category=\"=body~A1\"><Series name=\"Amount\">=body~D1</Series></Chart>"
            + "</Report>";

    /**
     * A fresh folder per test, so board.xml can be written again by each test without clashing.
     */
    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    @BeforeClass
    public static void data() throws Exception {
        // Refills the shared in-memory table before any test of this class reads it.
        Templates.createSales();
    }

    @Test
    public void blocksRunInDependencyOrder() throws Exception {
        WorkBook book = Templates.read(env.getRoot(), "board.xml", BOARD);
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
        ResultPolySheet sheet = (ResultPolySheet) result.getReport(0);
        // Head, body and chart, in template order.
        assertEquals(3, sheet.getBlockCount());
        ResultECBlock head = (ResultECBlock) sheet.getBlock(0);
        assertEquals("head", head.getBlockName());
        // SUM(body~C1) adds every expanded amount: 10+5+20 = 35, as a Long.
        assertEquals(35L, head.getCellElement(0, 0).getValue());
        // body~A1[2] takes the second value A1 expands to; regions expand East then West, so it is
        // West.
        assertEquals("West", head.getCellElement(1, 0).getValue());
        // getCellElement takes column then row: (1,1) is B2 of body, the name under East after
        // Ann, which is Cid.
        assertEquals("Cid", ((ResultECBlock) sheet.getBlock(1)).getCellElement(1, 1).getValue());
    }

    @Test
    public void chartBlockTakesItsDataFromTheBlocksItNames() throws Exception {
        WorkBook book = Templates.read(env.getRoot(), "board.xml", BOARD);
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
        ResultChartBlock chart = (ResultChartBlock) ((ResultPolySheet) result.getReport(0)).getBlock(2);
        assertEquals("chart", chart.getBlockName());
        BaseChartPainter painter = chart.getChartPainter();
        // The ID is the sheet name followed by the block name, Board plus chart.
        assertEquals("Boardchart", painter.getID());
        // Categories are the expanded body~A1 values in query order.
        assertEquals(Arrays.asList("East", "West"), Arrays.asList(painter.getCategories()));
        // One series, body~D1: the per-region subtotals, East 10+5 = 15 and West 20, as Longs.
        assertEquals(Arrays.asList((Object) 15L, 20L), Arrays.asList(painter.getSeriesValues()[0]));
    }

    @Test
    public void analysisBookGivesAnalysisSheetsOfAnalysisBlocks() throws Exception {
        // Only the sheet class changes, so block names and formulas are the same as in BOARD.
        WorkBook book = Templates.read(env.getRoot(), "analysis.xml", BOARD.replace("class=\"PolyWorkSheet\"", "class=\"BIPolyWorkSheet\""));
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("bi"));
        BIAnalyReport report = ((BIAnalyResultWorkBook) result).getBIAnalyReport(0);
        assertEquals(3, report.getBlockCount());
        // The head total is the same 35 as in the plain poly sheet.
        assertEquals(35L, ((ResultECBlock) report.getBlock(0)).getCellElement(0, 0).getValue());
        // The third block, the chart, is read here through AnalyPolyBlock.
        assertEquals("chart", ((AnalyPolyBlock) report.getBlock(2)).getBlockName());
    }
}
