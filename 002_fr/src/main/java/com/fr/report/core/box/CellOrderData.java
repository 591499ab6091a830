/*
 * Plain holder of primary and secondary row and column keys plus spans, with no behaviour.
 */
package com.fr.report.core.box;

/**
 * 排序用的格子位置: 行、列的主次键和跨度.
 */
public class CellOrderData {

    public int rowPrimary;
    public int columnPrimary;
    public int rowSecondary;
    public int columnSecondary;
    public int primarySpan;
    public int secondarySpan;
}
