/*
 * Builds the cell grid of a cross table from the row and column trees that CubeIndexLoader
 * returns. createSlots turns each tree into an ordered list of leaves, with a subtotal slot after
 * every group that has several children. createHeader turns a slot and a dimension level into
 * header text. createCellElement places a corner cell and the column headers: one band per column
 * dimension, plus a band of target names when there are several targets. It then adds the row
 * headers and one value cell for each row slot, column slot and target, found in the cross map by
 * slot position.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.CrossRoot;
import com.fr.bi.cube.engine.result.CrossValue;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.web.core.SessionDealWith;

import java.util.ArrayList;
import java.util.List;

/**
 * 交叉表:左边行维度,上边列维度,每个交叉格放各指标的值;
 * 两个及以上孩子的分组后面跟一行(列)汇总,和CubeIndexLoader.loadCrossGroup的交叉值同序
 */
public class CrossGroupExecutor extends BIBaseExecutor {

    private String widgetName;
    private BIDimension[] rowDimension;
    private BIDimension[] columnDimension;

    public CrossGroupExecutor(String widgetName, BIDimension[] rowDimension, BIDimension[] columnDimension, BIDimension[] allDimension, BISumaryTarget[] targets, BITargetBind bind, String sessionID) {
        // Both target arrays get the given targets, and page is fixed at -1.
        super(allDimension, targets, targets, -1, bind, sessionID);
        this.widgetName = widgetName;
        this.rowDimension = rowDimension;
        this.columnDimension = columnDimension;
    }

    /**
     * 一行(列)的位置:叶子,或者某个分组的汇总(depth为它下面的层数)
     */
    private static class Slot {
        /**
         * Holds the leaf node, or the group node whose subtotal this slot shows.
         */
        Node node;
        /**
         * 0 for a leaf; for a subtotal, the number of levels the group sits above the leaves.
         */
        int depth;

        Slot(Node node, int depth) {
            this.node = node;
            this.depth = depth;
        }
    }

    /**
     * Example: a root with groups A (leaves a1, a2) and B (leaf b1), where the leaves are linked
     * a1, a2, b1 by getSibling, gives the slots a1, a2, A's subtotal at depth 1, b1, and the root
     * total at depth 2. B gets no subtotal because it has only one child.
     */
    private static List<Slot> createSlots(Node root) {
        List<Slot> slots = new ArrayList<Slot>();
        Node leaf = root;
        // This descends through first children to the leftmost leaf; a root without children gives
        // no slots.
        while (leaf.getFirstChild() != null) {
            leaf = leaf.getFirstChild();
        }
        if (leaf == root) {
            return slots;
        }
        while (leaf != null) {
            slots.add(new Slot(leaf, 0));
            Node n = leaf;
            int depth = 0;
            // The climb continues only while the node is its parent's last child, so each group's
            // subtotal comes right after its last leaf. Groups with one child are passed through
            // without a slot.
            while (n.getParent() != null && n.getParent().getLastChild() == n) {
                n = n.getParent();
                depth++;
                if (n.getChildLength() > 1) {
                    slots.add(new Slot(n, depth));
                }
            }
            leaf = leaf.getSibling();
        }
        return slots;
    }

    /**
     * 第level个维度那一行(列)的文字:祖先在那一层的值;汇总位置在它下一层写"汇总",更深的为空
     */
    private static String createHeader(Slot slot, int level, int levels, BIDimension[] dims) {
        // nodeLevel is the tree level of slot.node, with the root at 0 and the leaves at levels;
        // treeLevel is the tree level that dimension `level` describes.
        int nodeLevel = levels - slot.depth;
        int treeLevel = level + 1;
        // Example with two dimensions: a subtotal at depth 1 shows its group's value at level 0
        // and "汇总" at level 1. The root total at depth 2 shows "汇总" at level 0 and an empty string
        // at level 1.
        if (treeLevel > nodeLevel) {
            return treeLevel == nodeLevel + 1 ? "汇总" : "";
        }
        Node n = slot.node;
        // This walks up from the slot's node to the ancestor at treeLevel; for a leaf at level 0
        // with two dimensions it goes up once.
        for (int i = nodeLevel; i > treeLevel; i--) {
            n = n.getParent();
        }
        return dims[level].toString(n.getData());
    }

    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        // Without a design session for this ID nothing is computed and an empty grid is returned.
        if (session == null) {
            return new CBCell[0][0];
        }
        int tlen = usedSumTarget.length;
        TargetGettingKey[] keys = new TargetGettingKey[tlen];
        for (int i = 0; i < tlen; i++) {
            // There is one key per used target, and it both requests a value from the loader and
            // reads it back from each CrossValue, so keys[t] lines up with usedSumTarget[t].
            keys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
        }
        CrossRoot root = CubeIndexLoader.getInstance().loadCrossGroup(usedSumTarget, rowDimension, columnDimension, allDimensions, allSumTarget, -1, bind, sessionID, keys);
        // The whole cross table is built in one pass, so the widget is marked as having no next
        // page.
        session.setWidgetHasNextPage(widgetName, false);
        List<Slot> rows = createSlots(root.getRowNode());
        List<Slot> columns = createSlots(root.getColumnNode());
        int rlen = rowDimension.length;
        int clen = columnDimension.length;
        // The column headers take one row per column dimension, plus one row for target names only
        // when there is more than one target.
        int headerRows = clen + (tlen > 1 ? 1 : 0);
        // The grid is [column][row]: row-header columns, then tlen columns per column slot; header
        // rows, then one row per row slot. Example: 2 row dimensions, 1 column dimension, 3 column
        // slots and 2 targets give 2 + 6 = 8 columns and 2 header rows.
        CBCell[][] cells = new CBCell[rlen + columns.size() * tlen][headerRows + rows.size()];
        CBCell corner = createCell(root.getRootLabel().toString(), 0, 0, BIConstant.CBCELL.NORMAL, null);
        // The corner spans the top-left block and is at least 1 by 1.
        corner.setColumnSpan(Math.max(rlen, 1));
        corner.setRowSpan(Math.max(headerRows, 1));
        cells[0][0] = corner;
        for (int j = 0; j < columns.size(); j++) {
            for (int level = 0; level < clen; level++) {
                // Each column-dimension header sits at the first of its slot's target columns and
                // spans all tlen of them.
                int col = rlen + j * tlen;
                CBCell c = createCell(createHeader(columns.get(j), level, clen, columnDimension), col, level, BIConstant.CBCELL.ROWFIELD, columnDimension[level].getName());
                c.setColumnSpan(tlen);
                cells[col][level] = c;
            }
            // Target names fill the extra header row, one under each column of each slot, only
            // when tlen > 1.
            for (int t = 0; tlen > 1 && t < tlen; t++) {
                int col = rlen + j * tlen + t;
                cells[col][clen] = createCell(usedSumTarget[t].getName(), col, clen, BIConstant.CBCELL.SUMARYNAME, usedSumTarget[t].getName());
            }
        }
        CrossValue[][] values = root.getCrossMap();
        for (int i = 0; i < rows.size(); i++) {
            int row = headerRows + i;
            for (int level = 0; level < rlen; level++) {
                cells[level][row] = createCell(createHeader(rows.get(i), level, rlen, rowDimension), level, row, BIConstant.CBCELL.ROWFIELD, rowDimension[level].getName());
            }
            for (int j = 0; j < columns.size(); j++) {
                // Values are found by slot position [row slot][column slot], so the loader's cross
                // map must follow the same slot order. Positions missing from the map read as
                // empty.
                CrossValue cv = values == null || i >= values.length || j >= values[i].length ? null : values[i][j];
                for (int t = 0; t < tlen; t++) {
                    Double v = cv == null ? null : cv.getValue(keys[t]);
                    int col = rlen + j * tlen + t;
                    // A missing value shows as "--".
                    CBCell c = createCell(v == null ? "--" : (Object) v, col, row, BIConstant.CBCELL.SUMARYFIELD, usedSumTarget[t].getName());
                    // The number style replaces the dimension style that createCell set, and the
                    // target's own style, if any, is applied on top of it.
                    c.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(v));
                    TargetStyle style = usedSumTarget[t].getStyle();
                    if (style != null) {
                        style.changeCellStyle(c);
                    }
                    if (cv != null) {
                        // All target cells of one row and column slot pair get the same filter
                        // JSON from their cross value.
                        c.getBoxElement().setDimensionJSON(cv.getFilterJson());
                    }
                    cells[col][row] = c;
                }
            }
        }
        return cells;
    }

    /**
     * Builds a cell at the given position with the shared table style (numeric or not, by value
     * type) and its cell attributes, and wraps the cell alone in a CBBoxElement that carries the
     * name and cell type.
     */
    private static CBCell createCell(Object value, int column, int row, int type, String name) {
        CBCell cell = new CBCell(value);
        cell.setColumn(column);
        cell.setRow(row);
        cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(value instanceof Number));
        cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
        List<CBCell> list = new ArrayList<CBCell>();
        list.add(cell);
        CBBoxElement element = new CBBoxElement(list);
        element.setName(name);
        element.setType(type);
        cell.setBoxElement(element);
        return cell;
    }
}
