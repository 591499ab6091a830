// Stand-in for the host's template cell: a value (text, number, formula, data column) and how it expands.
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;

public class DefaultTemplateCellElement extends DefaultCellElement implements TemplateCellElement {

    private CellExpandAttr cellExpandAttr = new CellExpandAttr();

    public DefaultTemplateCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }
}
