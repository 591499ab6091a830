/*
 * A box cell that also records the rows it depends on. The rows field is transient, so it is null
 * after Java deserialization, and the array is stored as passed rather than copied.
 */
package com.fr.report.core.box;

/**
 *
 * 行分组盒子单元格元素，记录单元格依赖的盒子元素所在的行<br/>
 *
 */
public class RowsBoxCE extends BoxCellElement implements ExtendedBoxCE{
	private static final long serialVersionUID = 1L;

	transient int[] rows ;
	
	RowsBoxCE(int [] rows, Object object, BoxElement be) {
		super(object, be);
		this.rows = rows ;
	}
	
	/**
	 * 
	 * 获取行分组单元格依赖的原始行号
	 * 
	 * 
	 */
	public int [] getRows() {
		return rows ;
	}
	
	/**
	 * 
	 * 设置行分组单元格依赖的原始行号
	 * 
	 * 
	 */
	public void setRows(int [] rows) {
		this.rows = rows ;
	}
}
