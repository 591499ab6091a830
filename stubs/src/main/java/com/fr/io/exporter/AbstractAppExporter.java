// Stand-in for the host's exporters: a result workbook's computed cells, sheet by sheet, as rows of text; no layout.
package com.fr.io.exporter;

import com.fr.base.chart.BaseChartPainter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultPolySheet;
import com.fr.report.report.Report;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractAppExporter {

    /**
     * 写出各sheet (没有结果的sheet跳过), UTF-8
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (report instanceof ElementCase) {
                writeGrid(writer, book.getReportName(i), (ElementCase) report);
            } else if (report instanceof ResultPolySheet) {
                ResultPolySheet sheet = (ResultPolySheet) report;
                for (int j = 0; j < sheet.getBlockCount(); j++) {
                    ResultBlock block = sheet.getBlock(j);
                    String name = book.getReportName(i) + "/" + block.getBlockName();
                    if (block instanceof ElementCase) {
                        writeGrid(writer, name, (ElementCase) block);
                    } else if (block instanceof ResultChartBlock) {
                        writeTable(writer, name, chartRows(((ResultChartBlock) block).getChartPainter()), null, null);
                    }
                }
            }
        }
        writer.flush();
    }

    private void writeGrid(PrintWriter writer, String name, ElementCase grid) {
        int rows = grid.getRowCount();
        int columns = grid.getColumnCount();
        List<String[]> table = new ArrayList<String[]>();
        CellElement[][] starts = new CellElement[rows][columns];
        int[] heights = new int[rows];
        for (Iterator it = grid.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            starts[cell.getRow()][cell.getColumn()] = cell;
        }
        for (int r = 0; r < rows; r++) {
            heights[r] = grid.getRowHeight(r);
            String[] line = new String[columns];
            for (int c = 0; c < columns; c++) {
                CellElement cell = starts[r][c];
                line[c] = cell == null || cell.getValue() == null ? "" : cell.getValue().toString();
            }
            table.add(line);
        }
        writeTable(writer, name, table, starts, heights);
    }

    /**
     * 图表的数据: 第一行为系列名, 之后每个分类一行
     */
    private static List<String[]> chartRows(BaseChartPainter painter) {
        List<String[]> rows = new ArrayList<String[]>();
        String[] names = painter.getSeriesNames();
        String[] head = new String[names.length + 1];
        head[0] = painter.getChartType();
        System.arraycopy(names, 0, head, 1, names.length);
        rows.add(head);
        Object[] categories = painter.getCategories();
        for (int i = 0; i < categories.length; i++) {
            String[] row = new String[names.length + 1];
            row[0] = String.valueOf(categories[i]);
            for (int s = 0; s < names.length; s++) {
                Object[] values = painter.getSeriesValues()[s];
                row[s + 1] = i < values.length ? String.valueOf(values[i]) : "";
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * starts[r][c]为从这里起的格子(可跨行列), heights为行高(像素); 图表时都为null
     */
    protected abstract void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights);
}
