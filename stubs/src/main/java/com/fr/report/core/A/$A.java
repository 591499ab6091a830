// Stand-in for the host's (obfuscated) parameter helper: a copy of the parameters that a calculator reads.
package com.fr.report.core.A;

import java.util.HashMap;
import java.util.Map;

public class $A {

    private $A() {
    }

    public static Map A(Map parameters) {
        return parameters == null ? new HashMap() : new HashMap(parameters);
    }
}
