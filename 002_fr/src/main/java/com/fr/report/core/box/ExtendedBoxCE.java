/*
 * A result cell that records the data-set row indexes it came from.
 */
package com.fr.report.core.box;

/**
 * 由数据列扩展出的结果格, 记得它来自数据集的哪些行.
 */
public interface ExtendedBoxCE extends BoxCell {

    int[] getRows();

    void setRows(int[] rows);
}
