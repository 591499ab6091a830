// Stand-in for the host's executed block of a poly sheet.
package com.fr.report.block;

public interface ResultBlock {

    boolean isCells();

    String getBlockName();
}
