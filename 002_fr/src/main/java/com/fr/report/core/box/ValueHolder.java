/*
 * Mutable, serializable holder for one int, starting at 1 unless given another value.
 */
package com.fr.report.core.box;

import java.io.Serializable;

/**
 * 存放一个int值，默认为1
 *
 * 
 */
public class ValueHolder implements Serializable {
	private int value = 1;

	public ValueHolder() {
	}

	public ValueHolder(int v) {
		value = v;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
