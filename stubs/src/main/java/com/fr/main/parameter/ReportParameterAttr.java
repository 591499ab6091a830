// Stand-in for the host's parameter settings of a workbook: its parameters and their form.
package com.fr.main.parameter;

import com.fr.base.Parameter;
import com.fr.base.parameter.ParameterUI;

public class ReportParameterAttr {

    private Parameter[] parameters = new Parameter[0];
    private ParameterUI parameterUI;

    public Parameter[] getParameters() {
        return parameters;
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }
}
