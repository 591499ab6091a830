/*
 * A result cell holding one value together with the box element it came from.
 */
package com.fr.report.core.box;

/**
 * 只有一个值的结果格.
 */
public class ValueBoxCell extends BoxCellElement {
	private static final long serialVersionUID = 1L;

    public ValueBoxCell(Object value, BoxElement be) {
        super(value, be);
    }
}
