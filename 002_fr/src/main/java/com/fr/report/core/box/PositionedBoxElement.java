/*
 * A box element positioned only by its left and upper parent elements, which it passes on to
 * BoxElement.
 */
package com.fr.report.core.box;

/**
 * 由左父、上父定位的盒子元素.
 */
public class PositionedBoxElement extends BoxElement {

    public PositionedBoxElement(ParentElement leftPE, ParentElement upPE) {
        super(leftPE, upPE);
    }
}
