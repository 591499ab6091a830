// Stand-in for the host's name space over a map of parameters; a leading "$" is dropped from the name.
package com.fr.base;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

public class ParameterMapNameSpace extends AbstractNameSpace {

    private Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String) || map == null) {
            return null;
        }
        String name = (String) var;
        return map.get(name.startsWith("$") ? name.substring(1) : name);
    }
}
