// Stand-in for the host's insertion-ordered map that can also be read by position.
package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

public class ListMap {

    private List keys;
    private List values;

    public ListMap(int capacity) {
        keys = new ArrayList(capacity);
        values = new ArrayList(capacity);
    }

    /**
     * 已有的键换值, 新键加在最后
     */
    public Object put(Object key, Object value) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public Object get(Object key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : values.get(index);
    }

    public Object getByIndex(int index) {
        return values.get(index);
    }

    public int indexOf(Object key) {
        return keys.indexOf(key);
    }

    public int size() {
        return keys.size();
    }
}
