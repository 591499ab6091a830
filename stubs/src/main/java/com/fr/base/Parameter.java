// Stand-in for the host's template parameter: a name and its value.
package com.fr.base;

public class Parameter {

    private String name;
    private Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
