/*
 * Builds a horizontally grouped summary table as a grid of CBCell indexed [column][row].
 * createCellElement loads the grouped Node tree for the column dimensions from the cube index and
 * filters and sorts it with keys for every target. It then writes dimension and target names into
 * column 0 and hands the tree to dealWithNode. dealWithNode recurses depth-first: it places one
 * header cell per child at that child's dimension row, spanning the columns its subtree covers. It
 * writes target values under leaves at the last dimension level and appends summary columns after
 * any node with more than one child. Each header and value cell carries a box element holding a
 * JSON array of dimension-name to filter-object pairs for its path up the tree.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the inherited sessionID, usedSumTarget, allSumTarget, allDimensions, page and bind; the
 * only state it adds is the dimensions that form the horizontal header levels.
 */
public class HorGroupExecutor extends BIBaseExecutor {
    /**
     * Ordered from outermost to innermost header level: dimension i fills grid row i, and the
     * array length is also the first row that holds target values.
     */
    private BIDimension[] colDimension;// 维度列信息

    /**
     * @param page        第几次分页查询
     * @param colDimension    纵向的维度
     * @param allDimension 所有维度
     * @param usedSumTarget    当前要查询的指标
     * @param allSumTarget     所有指标
     * @param tableWidget  组件
     * @param sessionID    Session
     */
    public HorGroupExecutor(int page, BIDimension[] colDimension,
                            BIDimension[] allDimension, BISumaryTarget[] usedSumTarget,
                            BISumaryTarget[] allSumTarget, BITargetBind tableWidget, String sessionID) {
        // The base class receives all dimensions and targets; colDimension, kept here, drives both
        // the grouping query and the header layout.
        super(allDimension, usedSumTarget, allSumTarget, page, tableWidget, sessionID);
        this.colDimension = colDimension;
    }

    @Override
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) SessionDealWith
                .getSessionIDInfor(sessionID);
        // Without a session the method returns an empty 0 by 0 grid before any cube loading
        // happens.
        if (session == null) {
            return new CBCell[0][0];
        }
        int colLength = colDimension.length;
        int targetLength = usedSumTarget.length;
        int realTargetLength = targetLength;
        int realSumTargetLength = realTargetLength;
        // realTargetLength and realSumTargetLength are both just the used target count, so
        // totalLength is the row count: one row per dimension level plus one per used target.
        int totalLength = colLength + realSumTargetLength;
        // Start of the timing that is printed to standard output once the tree has been filtered
        // and sorted.
        long timeStamp = System.currentTimeMillis();
        // 先计算得到数据
        Node resultNode;
        // Loads the grouped tree for the used targets over colDimension for the requested page;
        // the root's children hold values of the first column dimension.
        resultNode = CubeIndexLoader.getInstance().loadGroup(usedSumTarget, colDimension, allDimensions, allSumTarget, page, true, bind, sessionID);
        // Keyed by target name over all targets, not just the used ones, so filtering and sorting
        // can refer to any target; a repeated name keeps the last target's key.
        Map<String, TargetGettingKey> keyMap = new HashMap<String, TargetGettingKey>();
        for (int i = 0, len = allSumTarget.length; i < len; i++) {
            BISumaryTarget sumTarget = allSumTarget[i];
            keyMap.put(sumTarget.getName(), new TargetGettingKey(sumTarget.createSumaryKey(), sumTarget.getName()));
        }
        // Filtering runs before sorting, so the sort only orders the groups that survive the
        // filter.
        resultNode = resultNode.createResultFilterNode(colDimension, keyMap);
        resultNode = resultNode.createSortedNode(colDimension, keyMap);
        System.out.println(DateUtils.timeCostFrom(timeStamp) + ": cal time");
        // The first index is the column: one column per unit of getTotalLengthWithSumary plus
        // column 0 for labels, and totalLength rows; for example 2 dimensions, 3 targets and a
        // total of 5 give a 6 by 5 grid.
        CBCell[][] cbCell = new CBCell[resultNode.getTotalLengthWithSumary() + 1][totalLength];
        // 第一列：维度名称
        for (int i = 0; i < colLength; i++) {
            CBCell cell = new CBCell(colDimension[i].getName());
            cell.setColumn(0);
            cell.setRow(i);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            List<CBCell> cellItem = new ArrayList<CBCell>();
            cellItem.add(cell);
            CBBoxElement element = new CBBoxElement(cellItem);
            element.setName(colDimension[i].getName());
            cell.setBoxElement(element);
            cbCell[cell.getColumn()][cell.getRow()] = cell;
        }
        // Below the dimension names, column 0 labels each value row: target i sits at row
        // colLength + i, the same row where dealWithNode writes that target's values.
        for (int i = 0; i < realTargetLength; i++) {
            CBCell cell = new CBCell(usedSumTarget[i].getName());
            cell.setColumn(0);
            cell.setRow(colLength + i);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            List<CBCell> cellItem = new ArrayList<CBCell>();
            cellItem.add(cell);
            CBBoxElement element = new CBBoxElement(cellItem);
            element.setName(usedSumTarget[i].getName());
            cell.setBoxElement(element);
            cbCell[cell.getColumn()][cell.getRow()] = cell;
        }
        // One key per used target in usedSumTarget order, so keys[i] and rowTargets[i] inside
        // dealWithNode refer to the same target.
        TargetGettingKey[] keys = new TargetGettingKey[usedSumTarget.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
        }
        // Starts at the root with row 0 and column 1, leaving column 0 for labels; a summary
        // length of 1 means one column per group, no target-name header row and a plain summary
        // label.
        dealWithNode(resultNode, cbCell, 0, 1, colDimension,
                usedSumTarget, keys, 1);
        return cbCell;
    }

    /**
     * Here row is the header level of the node's children and column is the first grid column of
     * the node's block. Each call fills only its own block, and callers advance the column by each
     * child's span, so sibling blocks do not overlap.
     */
    public static void dealWithNode(Node node, CBCell[][] cbCell, int row,
                                    int column, BIDimension[] colTargets,
                                    BISumaryTarget[] rowTargets, TargetGettingKey[] keys,
                                    int realSumaryLength) {
        int colDimension = colTargets.length;
        int columnIndex = column;
        CBCell cell = null;
        // A leaf gets value cells only when row equals the number of dimensions, that is, when it
        // sits below the last header level; a leaf reached higher up gets none here.
        if (node.getChildLength() == 0) {
            if (row - colDimension == 0) {
                int l = keys.length;
                for (int i = 0; i < l; i++) {
                    //值元素
                    Number number = node.getSumaryValue(keys[i]);
                    // A missing summary value is shown as "--", while the number style is still
                    // chosen from the raw value, which may be null.
                    cell = new CBCell(number == null ? "--" : number);
                    cell.setRow(colDimension + i);
                    cell.setColumn(columnIndex);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(number));
                    List<CBCell> boxCell = new ArrayList<CBCell>();
                    boxCell.add(cell);
                    CBBoxElement element = new CBBoxElement(boxCell);
                    TargetStyle style = rowTargets[i].getStyle();
                    if (style != null) {
                        style.changeCellStyle(cell);
                    }
                    element.setName(rowTargets[i].getName());
                    // Value cells are marked type 3, dimension headers type 2, and target-name or
                    // summary labels type 1.
                    element.setType(3);
                    Node currentParent = node;
                    JSONArray colTargetSonValues = new JSONArray();
                    // Walks from the leaf up through its parents, pairing each level's dimension
                    // name with the filter object of that ancestor's data, innermost first; with 2
                    // dimensions the array holds the leaf's level-1 pair, then its parent's
                    // level-0 pair. A failed put drops that pair, but the walk goes on.
                    int depth = 0;// 记录往上推导的深度
                    depth = colTargets.length - 1;
                    while (depth != -1 && currentParent != null) {
                        try {
                            colTargetSonValues.put(new JSONObject().put(colTargets[depth].getName(), colTargets[depth].toFilterObject(currentParent.getData())));
                        } catch (JSONException e1) {
                        }
                        currentParent = currentParent.getParent();
                        depth--;
                    }
                    element.setDimensionJSON(colTargetSonValues.toString());
                    cell.setBoxElement(element);
                    cbCell[cell.getColumn()][cell.getRow()] = cell;
                }
            }
            // With more than one target per group, each leaf also gets one target-name cell per
            // target in row colDimension, one column each, starting at its block's column.
            if (realSumaryLength > 1) {
                for (int i = 0; i < realSumaryLength; i++) {
                    cell = new CBCell(rowTargets[i].getName());
                    cell.setRow(colDimension);
                    cell.setColumn(columnIndex + i);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
                    List<CBCell> boxCell = new ArrayList<CBCell>();
                    boxCell.add(cell);
                    CBBoxElement element = new CBBoxElement(boxCell);
                    element.setName(rowTargets[i].getName());
                    element.setType(1);
                    cell.setBoxElement(element);
                    cbCell[cell.getColumn()][cell.getRow()] = cell;
                }
            }
        } else {
            // Each child's header spans its summary length times realSumaryLength columns; for
            // example, a child whose getTotalLengthWithSumary is 4, with 2 targets, spans 8
            // columns.
            for (int i = 0; i < node.getChildLength(); i++) {
                Node child = node.getChild(i);
                int sumLength = child.getTotalLengthWithSumary();
                int length = sumLength * realSumaryLength;
                int rowSpan = 1;
                // colTargets[row] is this level's dimension, so row must stay below the number of
                // dimensions; the cell text is that dimension's string form of the child's data.
                BIDimension dimension = colTargets[row];
                cell = new CBCell(dimension.toString(child.getData()));
                cell.setRow(row);
                cell.setColumn(columnIndex);
                cell.setColumnSpan(length);
                cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
                List<CBCell> boxCell = new ArrayList<CBCell>();
                boxCell.add(cell);
                CBBoxElement element = new CBBoxElement(boxCell);
                element.setName(colTargets[row].getName());
                element.setType(2);
                Node currentParent = child;
                JSONArray colTargetSonValues = new JSONArray();
                int depth = 0;// 记录往上推导的深度
                // The path runs from this child up to the root, levels row down to 0, so the
                // innermost pair comes first.
                depth = row;
                while (depth != -1 && currentParent != null) {
                    try {
                        colTargetSonValues.put(new JSONObject().put(colTargets[depth].getName(), colTargets[depth].toFilterObject(currentParent.getData())));
                    } catch (Exception e) {
                    }
                    currentParent = currentParent.getParent();
                    depth--;
                }
                element.setDimensionJSON(colTargetSonValues.toString());
                cell.setRowSpan(rowSpan);
                cell.setBoxElement(element);
                cbCell[cell.getColumn()][cell.getRow()] = cell;
                // The child's own children go one row lower, starting at the same column; then
                // columnIndex moves past the child's span for the next sibling.
                dealWithNode(child, cbCell, row + rowSpan, columnIndex, colTargets, rowTargets, keys, realSumaryLength);
                columnIndex += length;
            }
            // Only a node with two or more children gets summary columns, placed right after its
            // last child's block at the column that columnIndex has reached.
            if (node.getChildLength() > 1) {
                for (int i = 0; i < realSumaryLength; i++) {
                    // 多个子节点时追加汇总列
                    String name = realSumaryLength == 1 ? "汇总" : "汇总:" + rowTargets[i].getName();
                    cell = new CBCell(name);
                    cell.setRow(row);
                    cell.setColumn(columnIndex + i);
                    // The summary label spans from this level down to the last dimension row, plus
                    // the target-name row when there are several targets; with 3 dimensions and
                    // row 1 it covers rows 1 and 2.
                    cell.setRowSpan((colDimension - row) + (realSumaryLength > 1 ? 1 : 0));
                    cell.setColumnSpan(1);
                    cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
                    List<CBCell> boxCell = new ArrayList<CBCell>();
                    boxCell.add(cell);
                    CBBoxElement element = new CBBoxElement(boxCell);
                    cell.setBoxElement(element);
                    element.setName(colTargets[row].getName());
                    element.setType(1);
                    cell.setBoxElement(element);
                    Node currentParent = node;
                    JSONArray colTargetSonValues = new JSONArray();
                    int depth = 0;// 记录往上推导的深度
                    // The summary stands for the node itself, so its path starts one level above
                    // the children, at row - 1; for the root this is -1 and the array stays empty.
                    depth = row - 1;
                    while (depth != -1 && currentParent != null) {
                        try {
                            colTargetSonValues.put(new JSONObject().put(colTargets[depth].getName(), colTargets[depth].toFilterObject(currentParent.getData())));
                        } catch (Exception e) {
                        }
                        currentParent = currentParent.getParent();
                        depth--;
                    }
                    element.setDimensionJSON(colTargetSonValues.toString());
                    cbCell[cell.getColumn()][cell.getRow()] = cell;
                    int l = keys.length;
                    for (int t = 0; t < l; t++) {
                        // 值元素
                        Number number = node.getSumaryValue(keys[t]);
                        // The node's own summary values fill the target rows below its summary
                        // label, in the same rows the leaves use.
                        cell = new CBCell(number == null ? "--" : number);
                        cell.setRow(colDimension + t);
                        cell.setColumn(columnIndex + i);
                        cell.setRowSpan(1);
                        cell.setColumnSpan(1);
                        cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(number));
                        List<CBCell> inergeBoxCell = new ArrayList<CBCell>();
                        inergeBoxCell.add(cell);
                        CBBoxElement innerElement = new CBBoxElement(inergeBoxCell);
                        BISumaryTarget sumRow = rowTargets[t];
                        TargetStyle style = sumRow.getStyle();
                        if (style != null) {
                            style.changeCellStyle(cell);
                        }
                        innerElement.setName(rowTargets[t].getName());
                        innerElement.setType(3);
                        currentParent = node;
                        JSONArray colTargetCorValues = new JSONArray();
                        // Here the start level comes from counting the node's ancestors and
                        // subtracting one. This equals row - 1 when the recursion began at the
                        // tree root with row 0, as createCellElement does.
                        depth = 0;// 记录往上推导的深度
                        while (currentParent.getParent() != null) {
                            currentParent = currentParent.getParent();
                            depth++;
                        }
                        currentParent = node;
                        depth--;
                        while (depth != -1 && currentParent != null) {
                            try {
                                colTargetCorValues.put(new JSONObject()
                                        .put(colTargets[depth].getName(), colTargets[depth].toFilterObject(currentParent.getData())));
                            } catch (JSONException e) {
                            }
                            currentParent = currentParent.getParent();
                            depth--;
                        }
                        innerElement.setDimensionJSON(colTargetCorValues.toString());
                        cell.setBoxElement(innerElement);
                        cbCell[cell.getColumn()][cell.getRow()] = cell;
                    }
                }
            }
        }
    }
}
