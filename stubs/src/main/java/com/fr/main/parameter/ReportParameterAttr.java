// Stand-in for the host's parameter pane settings of a template: its form and whether it shows as a window.
package com.fr.main.parameter;

import com.fr.base.parameter.ParameterUI;

public class ReportParameterAttr {

    private ParameterUI parameterUI;
    private boolean showWindow;

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    private com.fr.base.Parameter[] parameters = new com.fr.base.Parameter[0];

    public com.fr.base.Parameter[] getParameters() {
        return parameters;
    }
}
