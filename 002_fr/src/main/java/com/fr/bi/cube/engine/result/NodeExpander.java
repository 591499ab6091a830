/*
 * Describes which tree nodes are expanded. The no-argument form expands every level, and the map
 * form expands only the listed child positions. getTotalLengthWithSumary walks it in step with the
 * children.
 */
package com.fr.bi.cube.engine.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 表格里哪些结点展开:new NodeExpander()全部展开;收起的孩子没有展开器
 */
public class NodeExpander implements Serializable {

    private static final long serialVersionUID = 5018226421706519062L;
    private boolean allExpand = true;
    private Map<Integer, NodeExpander> childExpanders;

    public NodeExpander() {
    }

    /**
     * 只展开给出的孩子
     */
    public NodeExpander(Map<Integer, NodeExpander> childExpanders) {
        this.allExpand = false;
        this.childExpanders = childExpanders;
    }

    public NodeExpander getChildExpander(int index) {
        if (allExpand) {
            // Returning itself carries full expansion down to every depth.
            return this;
        }
        // A position missing from the map yields null, which marks that child as collapsed.
        return childExpanders.get(index);
    }

    public boolean isChildExpand(int index) {
        return getChildExpander(index) != null;
    }
}
