// Stand-in for the host's error for cells or sheets that depend on themselves.
package com.fr.stable;

public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        super(message);
    }
}
