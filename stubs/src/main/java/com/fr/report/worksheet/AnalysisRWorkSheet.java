// Stand-in for the host's executed analysis sheet: a result sheet whose cells keep where they expanded from.
package com.fr.report.worksheet;

import com.fr.report.cell.CellElement;
import com.fr.report.core.A.Y;
import com.fr.report.core.box.BoxCell;
import com.fr.report.report.ResultECReport;

public class AnalysisRWorkSheet extends ResultECReport {

    /**
     * 结果里这个位置的格子, 不是扩展出的格子时为null
     */
    public Y getBEB(int column, int row) {
        CellElement cell = getCellElement(column, row);
        return cell instanceof BoxCell ? new Y((BoxCell) cell) : null;
    }
}
