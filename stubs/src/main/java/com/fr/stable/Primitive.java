// Stand-in for the host's formula primitives: NULL is the value of an empty cell.
package com.fr.stable;

public final class Primitive {

    public static final Primitive NULL = new Primitive();

    private Primitive() {
    }

    public String toString() {
        return "";
    }
}
