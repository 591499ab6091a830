// Stand-in for the host's reference into another block of a poly sheet, such as "block1~A1".
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

public class BlockIntervalLiteral extends Atom {

    private String blockName;
    private Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Atom getBlockAtom() {
        return blockAtom;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return blockName + "~" + blockAtom;
    }
}
