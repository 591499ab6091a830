// Stand-in for the host's data set function call, such as "ds1.select(NAME)".
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

public class DatasetFunctionCall extends Atom {

    private String dsName;
    private String fnName;
    private String[] arguments;

    public DatasetFunctionCall(String dsName, String fnName, String[] arguments) {
        this.dsName = dsName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    public String getDsName() {
        return dsName;
    }

    public String getFnName() {
        return fnName;
    }

    public String[] getArguments() {
        return arguments;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return dsName + "." + fnName + "(" + String.join(",", arguments) + ")";
    }
}
