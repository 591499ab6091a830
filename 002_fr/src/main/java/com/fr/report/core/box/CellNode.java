/*
 * Tree node for a template cell: it holds the cell and its left and up parent nodes, while the
 * constructor leaves the child list null.
 */
package com.fr.report.core.box;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * 模板格的节点: 它的左父、上父节点和子节点.
 */
public class CellNode {

    public TemplateCellElement element;
    public CellNode leftParent;
    public CellNode upParent;
    public List children;

    public CellNode(TemplateCellElement element, CellNode leftParent, CellNode upParent) {
        this.element = element;
        this.leftParent = leftParent;
        this.upParent = upParent;
    }
}
