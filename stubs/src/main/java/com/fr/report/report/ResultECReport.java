// Stand-in for the host's executed grid sheet: the computed cells at their result positions.
package com.fr.report.report;

import com.fr.main.FineBook;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;

public class ResultECReport extends AbstractElementCase implements ResultReport, ResultElementCase, ECReport {

    private FineBook book;

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * 换上算好的格子
     */
    public void setCellCase(Iterable cellCase) {
        cells.clear();
        for (Object cell : cellCase) {
            if (cell != null) {
                cells.add((com.fr.report.cell.CellElement) cell);
            }
        }
    }

    public java.util.Iterator iteratorOfElementCase() {
        return java.util.Collections.singletonList(this).iterator();
    }
}
