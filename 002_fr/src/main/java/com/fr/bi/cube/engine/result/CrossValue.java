/*
 * One cell of a cross table. It holds a map from target key to value and a JSON string that
 * locates the cell; both are fixed at construction.
 */
package com.fr.bi.cube.engine.result;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;

import java.io.Serializable;
import java.util.Map;

/**
 * 交叉表一格:各指标的值,以及定位这一格的维度取值(json)
 */
public class CrossValue implements Serializable {

    private static final long serialVersionUID = -4350318440917231045L;
    private Map<TargetGettingKey, Double> values;
    private String filterJson;

    public CrossValue(Map<TargetGettingKey, Double> values, String filterJson) {
        this.values = values;
        this.filterJson = filterJson;
    }

    /**
     * 没有值时为null
     */
    public Double getValue(TargetGettingKey key) {
        // A null map gives null for every key, just as a key that is absent from the map does.
        return values == null ? null : values.get(key);
    }

    public String getFilterJson() {
        return filterJson;
    }
}
