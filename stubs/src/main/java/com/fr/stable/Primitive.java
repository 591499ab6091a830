// Stand-in for the host's primitive values: the NULL marker a data model gives for an empty cell.
package com.fr.stable;

public final class Primitive {

    public static final Primitive NULL = new Primitive("NULL");

    private final String name;

    private Primitive(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
