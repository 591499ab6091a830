// Stand-in for the host's group of hyperlinks of a chart or cell.
package com.fr.js;

public class NameJavaScriptGroup {

    private JavaScriptImpl[] scripts;

    public NameJavaScriptGroup(JavaScriptImpl js) {
        this.scripts = new JavaScriptImpl[]{js};
    }

    public int size() {
        return scripts.length;
    }
}
