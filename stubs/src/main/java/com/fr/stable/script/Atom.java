// Stand-in for the host's parsed formula node.
package com.fr.stable.script;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.List;

public abstract class Atom {

    public abstract Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * 子节点, 叶子没有
     */
    public Atom[] children() {
        return new Atom[0];
    }

    /**
     * 收集公式里引用的别的sheet (SheetIntervalLiteral)
     */
    public void trav4HuntSIL(List list) {
        hunt(list, SheetIntervalLiteral.class);
    }

    /**
     * 收集公式里引用的别的块 (BlockIntervalLiteral)
     */
    public void trav4HuntBIL(List list) {
        hunt(list, BlockIntervalLiteral.class);
    }

    private void hunt(List list, Class type) {
        if (type.isInstance(this)) {
            list.add(this);
        }
        Atom[] children = children();
        for (int i = 0; i < children.length; i++) {
            children[i].hunt(list, type);
        }
    }
}
