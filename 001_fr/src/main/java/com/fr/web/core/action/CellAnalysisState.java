/*
 * Holds the intermediate state of one cell analysis step: the analysed cell element, a list of
 * elements, and two FT values, one final and one extra.
 */
package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * 单元格分析的中间状态表示类
 */
public class CellAnalysisState {
	private AnalyCellElement cellElement;
	/**
	 * Stored as passed in, with no copy, so later changes the caller makes to this list show
	 * through getElements.
	 */
	private List elements;
	private FT formatTable;
	private FT formatTableExtra;

	/**
	 * Routes all four values through the setters. Because its setter is private, the cell element
	 * is fixed here, while the list and both FT values can be replaced later.
	 */
	public CellAnalysisState(AnalyCellElement ce, List elements, FT formatTable, FT formatTableExtra) {
		super();
		setCellElement(ce);
		setElements(elements);
		setFormatTable(formatTable);
		setFormatTableExtra(formatTableExtra);
	}

	/**
	 * 返回当前单元格状态
	 * @return 当前单元格
	 */
	public AnalyCellElement getCellElement() {
		return cellElement;
	}

	private void setCellElement(AnalyCellElement ce) {
		this.cellElement = ce;
	}

	/**
	 * 设置前化式
	 */
	public void setFormatTableExtra(FT formatTableExtra) {
		this.formatTableExtra = formatTableExtra;
	}

	/**
	 * 返回前化式
	 * @return 前化式
	 */
	public FT getFormatTableExtra() {
		return this.formatTableExtra;
	}

	/**
	 * 设置最终化式
	 */
	public void setFormatTable(FT formatTable) {
		this.formatTable = formatTable;
	}

	/**
	 * 返回最终化式
	 * @return 最终化式
	 */
	public FT getFormatTable() {
		return this.formatTable;
	}

	/**
	 * 设置单元格状态
	 */
	public void setElements(List elements) {
		this.elements = elements;
	}

	/**
	 * 返回单元格状态列表
	 * @return 单元格状态
	 */
	public List getElements() {
		return this.elements;
	}
}
