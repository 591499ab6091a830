/*
 * An element with its own index whose result cells can be iterated and counted.
 */
package com.fr.report.core.box;

import java.util.Iterator;

/**
 * 可以按序号遍历结果格的元素.
 */
public interface NavigableElement {

    int getBEIndex();

    Iterator getResultBoxIterator();

    int getResultBoxSize();
}
