// Stand-in for the host's insertion-ordered map that can also be read by position.
package com.fr.stable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 已有的键换值(位置不变), 新键加在最后
 */
public class ListMap extends LinkedHashMap {

    public ListMap() {
    }

    public ListMap(int capacity) {
        super(Math.max(capacity, 1));
    }

    /**
     * 第index个放入的键的值
     */
    public Object getByIndex(int index) {
        return new ArrayList(values()).get(index);
    }

    public int indexOf(Object key) {
        return new ArrayList(keySet()).indexOf(key);
    }
}
