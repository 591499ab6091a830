/*
 * A result cell expanded from a data column, carrying its value, its box element and the data-set
 * rows it came from.
 */
package com.fr.report.core.box;

/**
 * 数据列扩展出的、带来源行的结果格.
 */
public class ValueExtendedBoxCE extends RowsBoxCE {
	private static final long serialVersionUID = 1L;

    public ValueExtendedBoxCE(int[] rows, Object value, BoxElement be) {
        super(rows, value, be);
    }
}
