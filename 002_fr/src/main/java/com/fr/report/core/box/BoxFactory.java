/*
 * Base factory that builds plain box elements, value cells and RowsBoxCE padding cells. Subclasses
 * override the three methods to change the concrete types.
 */
package com.fr.report.core.box;

/**
 * 制造Box的工厂
 *
 * 
 */
public class BoxFactory {

    public BoxElement createBE(ParentElement leftPE, ParentElement upPE) {
        return new BoxElement(leftPE, upPE);
    }

    public BoxCell createBoxCE(Object value, BoxElement be) {
        return new BoxCellElement(value, be);
    }

    public ExtendedBoxCE createBoxCEExtend(int[] rows, Object obj, BoxElement be) {
        return new RowsBoxCE(rows, obj, be);
    }

}
