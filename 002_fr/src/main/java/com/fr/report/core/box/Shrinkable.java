/*
 * Marks elements that can shrink to fit their size.
 */
package com.fr.report.core.box;

/**
 * 可收缩以适应大小的元素。
 */
public interface Shrinkable {
    void shrinkTOFit();
}
