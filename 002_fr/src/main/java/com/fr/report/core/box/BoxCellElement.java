/*
 * A single result cell produced when a box element expands. It carries the computed value and
 * hands its position, spans, result index and left-son list to a BoxState, which also points back
 * to the BoxElement it came from. Navigation getters (parents, source ColumnRow, formula, expand
 * attributes) go through that BoxElement, so they need it to be set. Java Blob values are read
 * into memory when the cell is built, so the cell does not need the database stream afterwards.
 */
package com.fr.report.core.box;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

import java.sql.SQLException;
import java.util.List;

/**
 *
 * 		<p/>
 * 		盒子里的单元格元素，每个只是简单的有行列。
 */
public class BoxCellElement extends AbstractPageCellElement implements BoxCell {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds all mutable per-cell data; lightClone copies it so that a clone can be moved without
	 * moving the original.
	 */
	private BoxState state;

    BoxCellElement(Object value_O, BoxElement be) {
        super();
        // A Blob becomes a BlobDelegate holding its bytes. If reading fails with SQLException,
        // only the message is logged and this constructor does not assign value.
        if (value_O instanceof java.sql.Blob) {
            // 预先读取blob的内容
            java.sql.Blob blob_O = (java.sql.Blob) value_O;
            try {
                this.value = new BlobDelegate(blob_O, Utils.inputStream2Bytes(blob_O.getBinaryStream()));
            } catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        } else {
            this.value = value_O;
        }
        state = new BoxState(be);
    }

    public BoxElement getBeFrom() {
        return state.getBeFrom();
    }

    /**
     * 设置父节点
     *
     * @param be 盒子元素
     */
    public void setBeFrom(BoxElement be) {
        state.setBeFrom(be);
    }

    public ParentElement getLeftPE() {
        return state.getLeftPE();
    }

    public ParentElement getUpPE() {
        return state.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return state.getColumnRowFrom();
    }

    /**
     * A plain cell is its own only result, unlike a BoxElement, which holds an array of results.
     */
    public BoxCell[] getResultBoxCE() {
        return new BoxCell[]{this};
    }

    /**
     * 得到列
     *
     * @return 列
     */
    @Override
    public int getColumn() {
        return state.getColumn();
    }

    /**
     * 设置列的值
     *
     * @param col 列
     */
    @Override
    public void setColumn(int col) {
        state.setColumn(col);
    }

    @Override
    public int getColumnSpan() {
        return state.getColumnSpan();
    }

    @Override
    public void setColumnSpan(int colSpan) {
        state.setColumnSpan(colSpan);
    }

    /**
     * 得到行
     *
     * @return 行
     */
    @Override
    public int getRow() {
        return state.getRow();
    }

    /**
     * 设置行的值
     *
     * @param row 行
     */
    @Override
    public void setRow(int row) {
       state.setRow(row);
    }

    @Override
    public int getRowSpan() {
        return state.getRowSpan();
    }

    @Override
    public void setRowSpan(int rowSpan) {
        state.setRowSpan(rowSpan);
    }

    /**
     * CE 被分配到的结果索引。
     *
     * @param index rce在rs中的索引
     */
    public void mark_result_index(int index) {
        state.setResultIndex(index);
    }

    /**
     * 得到Box的resultIndex
     *
     * @return 结果索引
     */
    public int get_result_index() {
        return state.getResultIndex();
    }

    /**
     * 表达式。
     *
     * @return 值
     */
    public Object getBoxValueFormula() {
        return state.getBoxValueFormula();
    }

    /**
     * 是否是可写的
     *
     * @return false
     */
    public boolean isWrite() {
        return false;
    }

    @Override
    public void addLeftSonBe(BoxElement be) {
        state.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return state.getLeftSonBes();
    }

    public void setLeftSonBe(List list) {
        state.setLeftSonBes(list);
    }

    /**
     * 返回字符串
     *
     * @return 字符串
     */
    @Override
    public String toString() {
        // With no source box the raw column,row is shown; otherwise the template ColumnRow of the
        // source box is shown. Either form is followed by the hash code.
        if (getBeFrom() == null) {
            return "CE:" + getColumn() + "," + getRow() + "<" + this.hashCode() + ">";
        }

        return "CE:" + getColumnRowFrom() + "<" + this.hashCode() + ">";
    }

    /**
     * 得到克隆
     *
     * @return 拷贝
     * @exception CloneNotSupportedException 克隆异常
     */
    @Override
    public Object lightClone() throws CloneNotSupportedException {
        // super.clone shares the state reference, so the state is cloned next. BoxState.clone is
        // Object.clone, so a List of left sons is still shared between the two copies.
        BoxCellElement vce = (BoxCellElement) super.clone();

        vce.state = (BoxState) state.clone();


        return vce;
    }





	@Override
	public CellExpandAttr getCellExpandAttr() {
		// Expand attributes come from the template cell of the source box, so getBeFrom must not
		// be null here.
		return this.getBeFrom().get_ce_from().getCellExpandAttr();
	}

	/**
	 * 判断是否相等.
	 *
	 * @return 相等返回true
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof BoxCellElement) {
			// Two distinct instances count as equal when their hashCode values match.
			return ((BoxCellElement) obj).hashCode() == this.hashCode();
		}
		return false;
	}
}
