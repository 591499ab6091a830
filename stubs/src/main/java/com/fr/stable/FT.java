// Stand-in for the host's range type: a range from one index (inclusive) to another (exclusive).
package com.fr.stable;

public class FT {

    public final int from;
    public final int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
