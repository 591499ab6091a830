// Stand-in for the host's executed fill-in grid sheet: a range of template cells resolves to what they expanded into; it keeps how its rows expanded.
package com.fr.report.report;

import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.H;
import com.fr.report.core.box.BoxCell;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.script.ColumnRowRange;

import java.util.Iterator;

public class ResultWriteECReport extends ResultECReport implements WriteECReport, CalculatableResWorkSheet {

    private H se = new H();

    /**
     * 扩展时记下的各模板行扩展成的行数
     */
    public H getSE() {
        return se;
    }

    /**
     * 模板格在range里的结果格的值, 按行后列的顺序; 只有一个时不用数组, 没有时为null
     */
    public Object resolveColumnRowRange(ColumnRowRange range, Object context) {
        FArray values = new FArray();
        for (int row = 0; row < getRowCount(); row++) {
            for (Iterator it = cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                if (cell.getRow() == row && cell instanceof BoxCell && ((BoxCell) cell).getBeFrom() != null
                        && range.contains(((BoxCell) cell).getBeFrom().getColumnRowFrom())) {
                    values.simpleAdd(cell.getValue());
                }
            }
        }
        return values.length() == 0 ? null : values.length() == 1 ? values.elementAt(0) : values;
    }
}
