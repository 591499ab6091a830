// Stand-in for the host's from-to pair: an interval from (inclusive) to (exclusive).
package com.fr.stable;

public class FT {

    public final int from;
    public final int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
