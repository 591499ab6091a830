// Stand-in for the host's cell range reference such as "A1:B3".
package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

public class ColumnRowRange extends Atom {

    private ColumnRow from;
    private ColumnRow to;

    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to;
    }

    public boolean contains(ColumnRow cr) {
        return cr.column >= Math.min(from.column, to.column) && cr.column <= Math.max(from.column, to.column)
                && cr.row >= Math.min(from.row, to.row) && cr.row <= Math.max(from.row, to.row);
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return from + ":" + to;
    }
}
