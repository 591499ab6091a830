// Stand-in for the host's cloneable type with a public clone.
package com.fr.stable;

public interface FCloneable extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
