// Stand-in for the host's range type: a range from one index to another.
package com.fr.stable;

public class FT {
}
