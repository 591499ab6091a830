// Stand-in for the host's indexed cell reference such as "A2[3]": the third cell that A2 expands to.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

public class CRAddress extends Atom {

    private ColumnRow columnRow;
    private int index;

    public CRAddress(ColumnRow columnRow, int index) {
        this.columnRow = columnRow;
        this.index = index;
    }

    public ColumnRow getColumnRow() {
        return columnRow;
    }

    /**
     * 从1数起
     */
    public int getIndex() {
        return index;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return columnRow + "[" + index + "]";
    }
}
