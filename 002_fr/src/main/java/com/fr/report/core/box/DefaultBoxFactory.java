/*
 * Factory variant that builds PositionedBoxElement box elements, ValueBoxCell cells and
 * ValueExtendedBoxCE padding cells in place of the base BoxFactory types.
 */
package com.fr.report.core.box;

/**
 * 默认的盒子工厂
 *
 */
public class DefaultBoxFactory extends BoxFactory {

	@Override
	public BoxElement createBE(ParentElement LeftPE, ParentElement upPE) {
        return new PositionedBoxElement(LeftPE, upPE);
	}

	@Override
	public BoxCell createBoxCE(Object value, BoxElement be) {
        return new ValueBoxCell(value, be);
	}

	@Override
	public ExtendedBoxCE createBoxCEExtend(int[] rows, Object obj, BoxElement be) {
        return new ValueExtendedBoxCE(rows, obj, be);
	}

}
