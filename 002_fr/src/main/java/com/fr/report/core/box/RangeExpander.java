/*
 * Base for a run of cells expanded to a given length, where zeroBased tells whether numbering
 * starts at 0 or at 1.
 */
package com.fr.report.core.box;

/**
 * 按长度展开的一段格子, 序号从0或1数起.
 */
public abstract class RangeExpander {

    protected boolean zeroBased;
    protected int length;

    protected RangeExpander(boolean zeroBased, int length) {
        this.zeroBased = zeroBased;
        this.length = length;
    }
}
