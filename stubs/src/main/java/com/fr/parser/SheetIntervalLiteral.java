// Stand-in for the host's reference into another sheet, such as "Sheet2!A1".
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

public class SheetIntervalLiteral extends Atom {

    private String sheetName;
    private Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return sheetName + "!" + sheetAtom;
    }
}
