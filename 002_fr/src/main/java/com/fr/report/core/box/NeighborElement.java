package com.fr.report.core.box;

/**
 * 可得到左边与上面相邻元素的元素
 *
 */
public interface NeighborElement extends NavigableElement {

    /**
     * 得到左边的Neighbor Box.
     *
     * @return 返回小格盒子
     */
    NeighborElement getLeftNE();

    /**
     * 得到上面的Neighbor Box.
     *
     * @return 返回小格盒子
     */
    NeighborElement getUpNE();


}
