// Stand-in for the host's licensed feature checks: no licence is present, so every feature answers false.
package com.fr.general;

public enum VT4FR {

    SOURCE_RELATION, PARAMETER_INTERFACE;

    public boolean support() {
        return false;
    }
}
