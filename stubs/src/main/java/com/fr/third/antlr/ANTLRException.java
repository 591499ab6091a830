// Stand-in for the host's formula parse error.
package com.fr.third.antlr;

public class ANTLRException extends Exception {

    public ANTLRException(String message) {
        super(message);
    }
}
