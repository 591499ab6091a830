// Stand-in for the host's "no summary" chart function: a category keeps its last value.
package com.fr.data.util.function;

public class NoneFunction implements DataFunction {

    private Object result;

    public void reset() {
        result = null;
    }

    public void addData(Object value) {
        result = value;
    }

    public Object getResult() {
        return result;
    }
}
