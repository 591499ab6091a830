/*
 * Holds one result cell: the inherited page-cell data plus a style that is never null and a
 * CBBoxElement for the front end.
 */
package com.fr.bi.cube.engine.report;

import com.fr.base.Style;
import com.fr.report.cell.AbstractPageCellElement;

/**
 * 分析结果的一个格子:值,位置,跨度,样式,以及前台要的组件信息
 */
public class CBCell extends AbstractPageCellElement {

    private static final long serialVersionUID = -2218371720953813346L;
    /**
     * Starts as the default style, and setStyle turns null back into it, so toString can always
     * call formatValue.
     */
    private Style style = Style.DEFAULT_STYLE;
    private CBBoxElement boxElement;

    public CBCell() {
    }

    public CBCell(Object value) {
        // value is an inherited field.
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public CBBoxElement getBoxElement() {
        return boxElement;
    }

    public void setBoxElement(CBBoxElement boxElement) {
        this.boxElement = boxElement;
    }

    public String toString() {
        return style.formatValue(value);
    }
}
