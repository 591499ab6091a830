// Stand-in for the host's cell block base of a poly sheet: what a result block copies of it.
package com.fr.report.poly;

public abstract class AbstractPolyECBlock extends PolyECBlock {

    public AbstractPolyECBlock(String blockName) {
        super(blockName);
    }

    /**
     * 结果块拿到这个块的名字, 格子不拷
     */
    public void cloneWithoutCellCase(ResultECBlock block) throws CloneNotSupportedException {
        block.setBlockName(getBlockName());
    }
}
