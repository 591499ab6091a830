// Stand-in for the host's (obfuscated) element of an analysis sheet: a result cell with its group column and its left and up parents.
package com.fr.report.core.A;

import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxCell;
import com.fr.report.core.box.ParentElement;

public class Y {

    private ParentElement element;

    public Y(ParentElement element) {
        this.element = element;
    }

    /**
     * 分组的列名: 数据列格子的列, 别的格子为null
     */
    public String e() {
        Object value = element instanceof BoxCell ? ((BoxCell) element).getBoxValueFormula() : null;
        return value instanceof DSColumn ? ((DSColumn) value).getColumn().getName() : null;
    }

    /**
     * 左父格
     */
    public Y h() {
        return new Y(element == null ? null : element.getLeftPE());
    }

    /**
     * 上父格
     */
    public Y q() {
        return new Y(element == null ? null : element.getUpPE());
    }

    /**
     * 格子来自的模板格, 如"A2"; 没有父格时为null
     */
    public String s() {
        return element instanceof BoxCell ? element.getColumnRowFrom().toString() : null;
    }
}
