/*
 * Expanded result cell that is also a parent element: it knows its box element and template value,
 * has a 1-based index among that element's results, and lists the box elements that use it as left
 * parent.
 */
package com.fr.report.core.box;

import com.fr.report.cell.CellElement;

import java.util.List;

/**
 * 扩展出的一个结果格, 记得它来自哪个盒子元素, 以及以它为左父的盒子元素.
 */
public interface BoxCell extends ParentElement, CellElement {

    BoxElement getBeFrom();

    void setBeFrom(BoxElement be);

    /**
     * 在同一盒子元素的结果里的序号, 从1数起
     */
    void mark_result_index(int index);

    int get_result_index();

    /**
     * 模板格上的值(公式、数据列...)
     */
    Object getBoxValueFormula();

    void addLeftSonBe(BoxElement be);

    List getLeftSonBes();

    void setLeftSonBe(List list);

    boolean isWrite();
}
