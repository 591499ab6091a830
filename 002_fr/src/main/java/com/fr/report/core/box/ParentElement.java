/*
 * An element that can act as a parent, linking to its left and upper parents, its source template
 * cell and its expanded result cells.
 */
package com.fr.report.core.box;

import com.fr.stable.ColumnRow;

/**
 * 可以做父格的元素: 它的左父、上父, 来自哪个模板格, 以及扩展出的结果格.
 */
public interface ParentElement {

    ParentElement getLeftPE();

    ParentElement getUpPE();

    ColumnRow getColumnRowFrom();

    BoxCell[] getResultBoxCE();
}
