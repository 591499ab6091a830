/*
 * Callback that receives a group of nodes whose row ranges overlap, returning true to stop the
 * walk.
 */
package com.fr.report.core.box;

import java.util.List;

/**
 * 访问一组行范围相交的节点; 返回true时不再往下访问.
 */
public interface GroupVisitor {

    boolean visit(CellNode first, List group, int endRow);
}
