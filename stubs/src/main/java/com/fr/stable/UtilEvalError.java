// Stand-in for the host's formula evaluation error.
package com.fr.stable;

public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
