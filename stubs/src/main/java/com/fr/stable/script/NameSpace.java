// Stand-in for the host's formula name space: turns names and references into values.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

public interface NameSpace {

    Object getVariable(Object var, CalculatorProvider calculator);

    Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider calculator);
}
