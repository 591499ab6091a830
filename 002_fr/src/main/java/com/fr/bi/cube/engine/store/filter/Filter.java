/*
 * Implemented by filters that expose a kept-value count and an all-shown flag.
 */
package com.fr.bi.cube.engine.store.filter;

/**
 * 筛选:留下的取值个数,以及是否什么都不筛
 */
public interface Filter {

    public int size();

    public boolean isAllShow();
}
