// Stand-in for the host's formula helper: a formula's value, the error logged and null when it fails.
package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.script.Calculator;

public class ScriptUtils {

    private ScriptUtils() {
    }

    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        try {
            return calculator.evalValue(formula);
        } catch (Exception e) {
            FRContext.getLogger().error("formula " + formula + ": " + e.getMessage(), e);
            return null;
        }
    }
}
