// Stand-in for the host's HTML writer of result blocks: a block's cells as an HTML table.
package com.fr.web.core;

import java.util.Iterator;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;

public class HTMLWriter {

    private static HTMLWriter writer = new HTMLWriter();

    public static HTMLWriter getInstance() {
        return writer;
    }

    /**
     * 每个结果格子一个td, 合并的格子带rowspan/colspan
     */
    public Tag writeElementCase(ElementCase ec, CellTagWriter cellWriter) {
        Tag table = new Tag("table");
        int rows = ec.getRowCount();
        for (int r = 0; r < rows; r++) {
            Tag tr = new Tag("tr");
            for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                if (cell != null && cell.getRow() == r) {
                    Tag td = cellWriter == null ? new Tag("td") : cellWriter.createTag(cell);
                    if (cell.getRowSpan() > 1) {
                        td.attr("rowspan", String.valueOf(cell.getRowSpan()));
                    }
                    if (cell.getColumnSpan() > 1) {
                        td.attr("colspan", String.valueOf(cell.getColumnSpan()));
                    }
                    tr.sub(td);
                }
            }
            table.sub(tr);
        }
        return table;
    }

    /**
     * 一个格子的td怎么写
     */
    public interface CellTagWriter {
        Tag createTag(CellElement cell);
    }
}
