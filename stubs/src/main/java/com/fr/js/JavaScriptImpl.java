// Stand-in for the host's hyperlink script: a script text and the parameters it reads.
package com.fr.js;

import com.fr.base.Parameter;

public class JavaScriptImpl {

    private Parameter[] parameters = new Parameter[0];
    private String content;

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
