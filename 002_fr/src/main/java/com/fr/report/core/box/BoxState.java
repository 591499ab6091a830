/*
 * Per-cell state for a box cell. It packs column and row into one long and the two spans into one
 * int, keeps a 1-based result index and a list of left-son box elements, and passes parent,
 * ColumnRow and formula queries on to its source BoxElement. The setters reject negative values.
 */
package com.fr.report.core.box;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 
 *         <p/>
 *         盒子元素状态
 */
public class BoxState implements FCloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Span layout: the column span sits in bits 0-8 (values 0..511) and the row span from bit 9
	 * upward.
	 */
	private static final int rowSpanShift = 9;
	private static final int rowSpanMask = (1 << rowSpanShift) - 1;
	/**
	 * Keeps bits 9-30, which hold the row span, while the column span is replaced.
	 */
	private static final int columnSpanClearMask = 0x7ffffe00;

	/**
	 * Coordinate layout: the column sits in the low 31 bits and the row from bit 31 up.
	 * highMaskLong keeps the row bits while the column is replaced. For example, column 5 and row
	 * 3 pack to 3 << 31 | 5 = 6442450949.
	 */
	private static final int rowShift = 31;
	private static final int maxIntMask = Integer.MAX_VALUE;
	private static final long highMaskLong = 0x7fffffff80000000L;

	private long packedCoords = 0;
	private int packedSpans = 0;

	/**
	 * Transient, so Java serialization does not write it. After deserialization it is null until
	 * setBeFrom is called, and the forwarding getters depend on it.
	 */
	transient BoxElement beFrom;

	int resultIndex;

	// 存放左子盒子元素，可能是BoxElement，也可能是BoxElement的集合
	private Object leftSonBes = null;

	public BoxState(BoxElement be) {
		this.beFrom = be;
	}

	public BoxElement getBeFrom() {
		return beFrom;
	}

	public void setBeFrom(BoxElement beFrom) {
		this.beFrom = beFrom;
	}

	public ParentElement getLeftPE() {
		return beFrom.getLeftPE();
	}

	public ParentElement getUpPE() {
		return beFrom.getUpPE();
	}

	public ColumnRow getColumnRowFrom() {
		return beFrom.getColumnRowFrom();
	}

	public int getColumn() {
		return (int) (packedCoords & maxIntMask);
	}

	public void setColumn(int column) {
    	this.checkNonNegative(column);
		// Only non-negative columns reach this line, so the value fits in the 31 cleared bits.
		packedCoords &= highMaskLong;
		packedCoords |= column;
	}

    public int getColumnSpan() {
		return packedSpans & rowSpanMask;
	}

    public void setColumnSpan(int columnSpan) {
		this.checkNonNegative(columnSpan);
		// The column span must stay within 0..511 to read back unchanged. For example, span 2 with
		// row span 3 gives 3 << 9 | 2 = 1538, which reads back as 1538 & 511 = 2 and 1538 >> 9 =
		// 3.
		packedSpans &= columnSpanClearMask;
		packedSpans |= columnSpan;
	}

    public int getRow() {
		return (int) (packedCoords >> rowShift);
	}

    public void setRow(int row) {
		checkNonNegative(row);
		long longRow = row;
		// Clearing with maxIntMask keeps the column bits. The row is widened to long before
		// shifting so that it lands above bit 31 instead of wrapping around as an int.
		packedCoords &= maxIntMask;
		packedCoords |= (longRow << rowShift);
	}

    public int getRowSpan() {
		return (packedSpans >> rowSpanShift);
	}

    public void setRowSpan(int rowSpan) {
		checkNonNegative(rowSpan);
		packedSpans &= rowSpanMask;
		packedSpans |= (rowSpan << rowSpanShift);
	}




	/**
	 * CE 被分配到的结果索引。
	 *
	 * @param resultIndex 结果索引
	 */
	public void setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
	}

	public int getResultIndex() {
		return resultIndex;
	}

	public Object getBoxValueFormula() {
		return beFrom.get_ce_from().getValue();
	}

	private void checkNonNegative(int v) {
		if (v < 0) {
			throw new IllegalArgumentException("Argument must >= 0 , but is " + v);
		}
	}
	
	public void addLeftSonBe(BoxElement be) {
		// A single son is stored as a bare BoxElement; when a second son arrives it is promoted to
		// an ArrayList, and later sons are appended to that list.
		if(this.leftSonBes == null) {
			this.leftSonBes = be ;
			return ;
		}
		if(!(this.leftSonBes instanceof List)) {
			List l = new ArrayList(2);
			l.add(this.leftSonBes);
			l.add(be);
			this.leftSonBes = l;
		} else {
			List l = (List)this.leftSonBes ;
			l.add(be);
		}
	}
	
	/**
	 * Always returns a read-only view: the shared empty list, a one-element copy, or an
	 * unmodifiable wrapper over the live list. The wrapper shows later additions.
	 */
	public List getLeftSonBes() {
		if(this.leftSonBes == null) {
			return Collections.EMPTY_LIST ;
		}
		if(!(this.leftSonBes instanceof List)) {
			ArrayList arrayList = new ArrayList(1);
			arrayList.add(this.leftSonBes);
			return Collections.unmodifiableList(arrayList);
		}
		return Collections.unmodifiableList((List)this.leftSonBes);
	}
	
	public void removeLeftSonBe(BoxElement be) {
		//TODO:没实现
	}
	
	public List emptySons() {
		return Collections.EMPTY_LIST ;
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
    }

	/**
	 * The given list becomes the live storage, so later addLeftSonBe calls append to it and it
	 * must accept add.
	 */
	public void setLeftSonBes(List leftSonBes) {
		this.leftSonBes = leftSonBes;
	}

}
