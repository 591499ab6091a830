// Stand-in for the host's name space base: knows nothing until a subclass says otherwise.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

public abstract class AbstractNameSpace implements NameSpace {

    public Object getVariable(Object var, CalculatorProvider calculator) {
        return null;
    }

    public Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider calculator) {
        return null;
    }
}
