/*
 * Static helper that wraps a parameter map in a NameSpace by delegating to
 * ParameterNameSpace.create, and its private constructor blocks instances.
 */
package com.fr.report.core.box;

import com.fr.report.core.formula.ParameterNameSpace;
import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * 参数的名字空间.
 */
public class NameSpaceUtils {

    private NameSpaceUtils() {
    }

    public static NameSpace createNameSpace(Map parameters) {
        return ParameterNameSpace.create(parameters);
    }
}
