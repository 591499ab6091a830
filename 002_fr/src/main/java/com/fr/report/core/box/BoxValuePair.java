package com.fr.report.core.box;

/**
 * 盒子单元格与值的组合
 *
 *
 */
public class BoxValuePair {
	private BoxCell box;
	private Object value;

	/**
	 * Both fields are set only here; either may be null.
	 */
	public BoxValuePair(BoxCell box, Object value){
		this.box = box;
		this.value = value;
	}

	/**
	 * @return the box
	 */
	public BoxCell getBox() {
		return box;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}
}
