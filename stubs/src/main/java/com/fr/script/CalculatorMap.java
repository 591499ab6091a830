// Stand-in for the host's parameter map that a calculator reads.
package com.fr.script;

import com.fr.base.Parameter;

import java.util.HashMap;
import java.util.Map;

public class CalculatorMap extends HashMap {

    public static CalculatorMap create(Map map) {
        CalculatorMap result = new CalculatorMap();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    public static CalculatorMap create(Parameter[] parameters) {
        CalculatorMap result = new CalculatorMap();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            result.put(parameters[i].getName(), parameters[i].getValue());
        }
        return result;
    }

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }
}
