/*
 * Base that makes box elements cloneable using Object's shallow field copy.
 */
package com.fr.report.core.box;

/**
 * 盒子元素的基类, 可以克隆.
 */
public abstract class AbstractBoxElement implements Cloneable {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
