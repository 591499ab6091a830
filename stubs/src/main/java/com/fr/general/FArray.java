// Stand-in for the host's formula array: a list of values, written as "[a, b]".
package com.fr.general;

import java.util.ArrayList;
import java.util.List;

public class FArray {

    private List<Object> list = new ArrayList<Object>();

    public void simpleAdd(Object value) {
        list.add(value);
    }

    public String toString() {
        return list.toString();
    }

    public int length() {
        return list.size();
    }

    public Object elementAt(int index) {
        return list.get(index);
    }
}
