/*
 * Builds a paged, grouped summary table as a grid of CBCell objects, indexed [column][row].
 * createCellElement first loads the grouped Node tree for the row dimensions and the used targets.
 * It then filters and sorts the tree, records in the session whether another page exists, and cuts
 * the tree down to the requested page. It writes a header row and hands the tree to dealWithNode.
 * dealWithNode walks the tree depth-first and fills dimension cells, per-group summary rows and
 * target value cells. Each cell carries a CBBoxElement holding a JSON array of dimension filter
 * values from the cell's node up to the top level.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.NodeExpander;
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
 * 汇总,用于所有分页相关的
 */
public class GroupExecutor extends BIBaseExecutor {

    /**
     * Dimensions shown as the leading columns; its length fixes which column holds target values,
     * since targets start right after the last dimension.
     */
    private BIDimension[] rowDimension;
    /**
     * The constructor replaces this default with the passed expander, which may be null; a null
     * expander makes dealWithNode treat the top node as collapsed and write only its summary
     * values.
     */
    private NodeExpander expander = new NodeExpander();
    /**
     * Key under which the has-next-page flag is stored in the session info.
     */
    private String widgetName;

    /**
     * @param allDimension
     * @param allTarget 选择的所有指标
     * @param usedTarget 后台有些指标可能没用到~~~所以用这个
     * @param bind
     */
    public GroupExecutor(String widgetName, int page, BIDimension[] rowDimension, BIDimension[] allDimension, BISumaryTarget[] allTarget, BISumaryTarget[] usedTarget, BITargetBind bind, String sessionID, NodeExpander expander) {
        super(allDimension, allTarget, usedTarget, page, bind, sessionID);
        this.widgetName = widgetName;
        this.rowDimension = rowDimension;
        this.expander = expander;
    }

    @Override
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        // Without design-session info there is nowhere to record paging state, so a grid with one
        // empty column is returned instead of a table.
        BIDesignSessionIDInfo sessionInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionInfor == null) {
            return new CBCell[][]{new CBCell[]{}};
        }

        // Total grid width is one column per row dimension plus one per used target.
        int dlen = rowDimension.length;
        int tlen = usedSumTarget.length;
        int len = dlen + tlen;

        // The sum is zero only when both arrays are empty, because both lengths are non-negative.
        if (dlen + tlen + len == 0) {
            return new CBCell[][]{new CBCell[]{}};
        }

        long time = System.currentTimeMillis();
        // The loaded tree covers the used targets, but all dimensions and all targets are passed
        // too, together with page, the bind and the session.
        Node root = CubeIndexLoader.getInstance().loadGroup(usedSumTarget, rowDimension, allDimensions, allSumTarget, page, true, bind, sessionID);
        // Filtering and sorting look targets up by name, so every selected target is keyed here,
        // not only the used ones; a duplicate name keeps the last target's key.
        Map<String, TargetGettingKey> targetKeyMap = new HashMap<String, TargetGettingKey>();
        for (int i = 0, allTargetLen = allSumTarget.length; i < allTargetLen; i++) {
            BISumaryTarget target = allSumTarget[i];
            targetKeyMap.put(target.getName(), new TargetGettingKey(target.createSumaryKey(), target.getName()));
        }
        // Filtering runs before sorting, and both run before paging, so a page is cut from the
        // already filtered and ordered groups.
        root = root.createResultFilterNode(rowDimension, targetKeyMap).createSortedNode(rowDimension, targetKeyMap);
        // The next-page flag is read from the full filtered tree before createPageNode trims it;
        // asked afterwards, the trimmed node would only know the current page.
        sessionInfor.setWidgetHasNextPage(widgetName, root.hasNextPage(page));
        root = root.createPageNode(page);

        /**
         * 什么都没有的判空操作
         */
        if (root == null) {
            // createPageNode may give null, for example when the page holds no groups, so an empty
            // grid is returned in that case.
            return new CBCell[][]{new CBCell[]{}};
        }
        // Prints the time spent on loading, filtering, sorting and paging to standard output.
        System.out.println(DateUtils.timeCostFrom(time) + ": cal time");

        // The first index is the column and the second is the row; the extra row holds the header,
        // so data rows start at row 1.
        CBCell[][] elements = new CBCell[len][root.getTotalLengthWithSumary(expander) + 1];

        CBCell cell;
        List<CBCell> blocks;
        CBBoxElement root_element;

        // Header cells for dimensions go in row 0, columns 0 to dlen-1, each in its own one-cell
        // box named after the dimension.
        for (int i = 0; i < dlen; i++) {
            cell = new CBCell(rowDimension[i].getName());
            cell.setColumn(i);
            cell.setRow(0);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            blocks = new ArrayList<CBCell>();
            blocks.add(cell);
            root_element = new CBBoxElement(blocks);
            root_element.setName(rowDimension[i].getName());
            cell.setBoxElement(root_element);
            elements[cell.getColumn()][cell.getRow()] = cell;
        }

        // Target header cells follow in columns dlen to len-1; with 2 dimensions and 3 targets
        // they take columns 2, 3 and 4.
        for (int i = 0; i < tlen; i++) {
            cell = new CBCell(usedSumTarget[i].getName());
            cell.setColumn(dlen + i);
            cell.setRow(0);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            blocks = new ArrayList<CBCell>();
            blocks.add(cell);
            root_element = new CBBoxElement(blocks);
            root_element.setName(usedSumTarget[i].getName());
            cell.setBoxElement(root_element);
            elements[cell.getColumn()][cell.getRow()] = cell;
        }


        // Keys are built in usedSumTarget order, so keys[i] and targets[i] refer to the same
        // target and map to column dlen+i.
        TargetGettingKey[] keys = new TargetGettingKey[tlen];
        for (int i = 0; i < tlen; i++) {
            keys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
        }
        // Recursion starts under the header at row 1, column 0, with an empty index path for the
        // top-level children.
        dealWithNode(root, expander, elements, 1, 0, rowDimension, usedSumTarget, keys, new ArrayList<Integer>());
        return elements;
    }

    /**
     * Fills the grid for the subtree under root, starting at the given row and at the column of
     * the dimension that root's children belong to. The expander decides which children are
     * opened. Children are stacked downward; each takes as many rows as getTotalLengthWithSumary
     * reports for it under its sub-expander. When root has more than one child, a summary row
     * follows them. path is the list of child indexes from the top to root and is stored on
     * dimension boxes so the client can name a node to expand.
     */
    private static void dealWithNode(Node root, NodeExpander expander, CBCell[][] elements, int row, int column, BIDimension[] dimensions, BISumaryTarget[] targets, TargetGettingKey[] keys, ArrayList<Integer> path) {
        int len = dimensions.length;
        CBCell cell;
        ArrayList<CBCell> blocks;
        CBBoxElement element;
        // Running row cursor: each child starts where the previous child's block ended.
        int groupRow = row;
        JSONObject dimensionJSON;
        // A node with no children writes target values only when it sits at the deepest level,
        // that is when column equals the dimension count; a childless node above that level writes
        // nothing.
        if (root.getChildLength() == 0) {
            if (column - len == 0) {
                for (int i = 0, tlen = keys.length; i < tlen; i++) {
                    Number value = root.getSumaryValue(keys[i]);
                    // A missing summary value is shown as "--" instead of a number.
                    cell = new CBCell(value == null ? "--" : value);
                    cell.setRow(groupRow);
                    cell.setColumn(column + i);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                    cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    blocks = new ArrayList<CBCell>();
                    blocks.add(cell);
                    element = new CBBoxElement(blocks);

                    /**
                     * 生成js对应的json
                     */
                    JSONArray jsonArray = new JSONArray();
                    // The filter JSON is built from this leaf upward, pairing the node with the
                    // last dimension, its parent with the one before, and so on. For 2 dimensions
                    // it yields [{dim1: leaf}, {dim0: parent}]. An entry that throws is skipped
                    // and the walk goes on.
                    int n = len - 1;
                    Node node = root;
                    while (n != -1 && node != null) {
                        try {
                            dimensionJSON = new JSONObject()
                                    .put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                            jsonArray.put(dimensionJSON);
                        } catch (Exception e) {

                        }
                        node = node.getParent();
                        n--;
                    }

                    // The box keeps the JSON as a string; the client reads it to know which
                    // dimension values the cell belongs to.
                    element.setDimensionJSON(jsonArray.toString());

                    BISumaryTarget target = targets[i];
                    element.setName(target.getName());
                    TargetStyle style = target.getStyle();
                    if (style != null) {
                        style.changeCellStyle(cell);
                    }
                    // Type 3 is set on every target value cell, 2 on dimension cells and 1 on
                    // summary label cells.
                    element.setType(3);
                    cell.setBoxElement(element);
                    elements[cell.getColumn()][cell.getRow()] = cell;
                }

            }
            return;
        } else if(expander == null) {
            for (int i = 0, tlen = keys.length; i < tlen; i++) {
                Number value = root.getSumaryValue(keys[i]);
                cell = new CBCell(value == null ? "--" : value);
                cell.setRow(groupRow);
                cell.setColumn(len + i);
                cell.setRowSpan(1);
                cell.setColumnSpan(1);
                cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                blocks = new ArrayList<CBCell>();
                blocks.add(cell);
                element = new CBBoxElement(blocks);
                BISumaryTarget target = targets[i];
                TargetStyle style = target.getStyle();
                if (style != null) {
                    style.changeCellStyle(cell);
                }
                element.setName(target.getName());
                element.setType(3);

                /**
                 * 生成js对应的json
                 */
                Node node = root;
                // n counts the parent hops from this node to the top of the tree, then is
                // decreased by one, giving the index of the dimension this node belongs to. For a
                // node two hops below the top, n becomes 1. For the top node itself, n becomes -1
                // and the JSON stays empty.
                int n = 0;
                while (node.getParent() != null) {
                    n++;
                    node = node.getParent();
                }
                n--;

                node = root;
                JSONArray jsonArray = new JSONArray();
                // Walks upward from the node, pairing each ancestor with the previous dimension
                // until the dimensions or the parents run out.
                while (n != -1 && node != null) {
                    try {
                        dimensionJSON = new JSONObject().
                                put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                        jsonArray.put(dimensionJSON);
                    } catch (JSONException e) {

                    }
                    node = node.getParent();
                    n--;
                }

                element.setDimensionJSON(jsonArray.toString());
                cell.setBoxElement(element);
                elements[cell.getColumn()][cell.getRow()] = cell;
            }
            return;
        }
        // Each child gets a dimension cell in this column at the current row and is then filled in
        // recursively one column to the right.
        for (int i = 0, len2 = root.getChildLength(); i < len2; i++) {
            Node child = root.getChild(i);
            // A fresh copy per child keeps sibling paths apart; adding to the shared list would
            // give later siblings the earlier siblings' indexes.
            ArrayList<Integer> nodePathList = (ArrayList<Integer>)path.clone();
            nodePathList.add(i);
            // A null sub-expander means the child is collapsed.
            NodeExpander subExpander = expander.getChildExpander(i);
            // Despite the name, this is the number of rows the child's block takes under its
            // sub-expander; it is used as the row span and as the step for the row cursor.
            int columnSpan = child.getTotalLengthWithSumary(subExpander);
            BIDimension dimension = dimensions[column];
            cell = new CBCell(dimension.toString(child.getData()));
            cell.setRow(groupRow);
            cell.setColumn(column);
            // The grid is column-major, so this row span stretches the cell down across all rows
            // of the child's block.
            cell.setRowSpan(columnSpan);
            // A collapsed child has no deeper dimension cells, so its cell stretches right across
            // the remaining dimension columns; with 3 dimensions and column 1, it spans 2 columns.
            if(subExpander == null) {
                cell.setColumnSpan(len - column);
            } else {
                cell.setColumnSpan(1);
            }
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            blocks = new ArrayList<CBCell>();
            blocks.add(cell);
            element = new CBBoxElement(blocks);
            element.setName(dimensions[column].getName());
            // Only levels above the last dimension can expand, so only they get the index path and
            // the expand state the client uses to toggle them.
            if(column != len - 1) {
                element.setIndexString(nodePathList.toString());
                element.setExpand(expander.isChildExpand(i));
            }
            element.setType(2);
            cell.setBoxElement(element);

            /**
             * 生成js对应的json
             */
            JSONArray jsonArray = new JSONArray();
            // JSON runs from the child, paired with this column's dimension, up through its
            // ancestors to dimension 0.
            int n = column;
            Node node = child;
            while (n != -1 && node != null) {
                try {
                    dimensionJSON = new JSONObject().
                            put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                    jsonArray.put(dimensionJSON);
                } catch (Exception e) {

                }
                node = node.getParent();
                n--;
            }
            element.setDimensionJSON(jsonArray.toString());

            elements[cell.getColumn()][cell.getRow()] = cell;

            // The recursion fills the child's block from the same starting row, one column to the
            // right.
            dealWithNode(child, expander.getChildExpander(i), elements, groupRow, column + 1, dimensions, targets, keys, nodePathList);
            // Moves the cursor past the child's block; a child spanning 3 rows from row 1 puts the
            // next sibling at row 4.
            groupRow += columnSpan;
        }
        // A summary row is added only when there are at least two children; a single child's
        // values already match its parent's.
        if (root.getChildLength() > 1) {
            cell = new CBCell("汇总");
            cell.setRow(groupRow);
            cell.setColumn(column);
            cell.setRowSpan(1);
            // The summary label covers this column and every deeper dimension column, so it lines
            // up under the children's dimension cells.
            cell.setColumnSpan(len - column);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            blocks = new ArrayList<CBCell>();
            blocks.add(cell);
            element = new CBBoxElement(blocks);
            element.setName(dimensions[column].getName());
            element.setType(1);
            cell.setBoxElement(element);

            /**
             * 生成js对应的json
             */
            JSONArray jsonArray = new JSONArray();
            // The summary row stands for root itself, so its JSON starts one dimension above this
            // column and pairs root with dimensions[column-1]; at column 0 it is empty.
            int n = column - 1;
            Node node = root;
            while (n != -1 && node != null) {
                try {
                    dimensionJSON = new JSONObject().
                            put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                    jsonArray.put(dimensionJSON);
                } catch (Exception e) {

                }
                node = node.getParent();
                n--;
            }
            element.setDimensionJSON(jsonArray.toString());

            elements[cell.getColumn()][cell.getRow()] = cell;

            // The summary row's values are root's own totals, placed in the target columns of the
            // same row as the label.
            for (int i = 0, tlen = keys.length; i < tlen; i++) {
                Number value = root.getSumaryValue(keys[i]);
                cell = new CBCell(value == null ? "--" : value);
                cell.setRow(groupRow);
                cell.setColumn(len + i);
                cell.setRowSpan(1);
                cell.setColumnSpan(1);
                cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                blocks = new ArrayList<CBCell>();
                blocks.add(cell);
                element = new CBBoxElement(blocks);
                BISumaryTarget target = targets[i];
                TargetStyle style = target.getStyle();
                if (style != null) {
                    style.changeCellStyle(cell);
                }
                element.setName(target.getName());
                element.setType(3);

                /**
                 * 生成js对应的json
                 */
                node = root;
                // Same depth count as for collapsed nodes: the number of hops to the top minus one
                // is root's dimension index.
                n = 0;
                while (node.getParent() != null) {
                    n++;
                    node = node.getParent();
                }
                n--;

                node = root;
                jsonArray = new JSONArray();
                while (n != -1 && node != null) {
                    try {
                        dimensionJSON = new JSONObject().
                                put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                        jsonArray.put(dimensionJSON);
                    } catch (JSONException e) {

                    }
                    node = node.getParent();
                    n--;
                }
                element.setDimensionJSON(jsonArray.toString());

                cell.setBoxElement(element);
                elements[cell.getColumn()][cell.getRow()] = cell;
            }
        }
    }

    /**
     * Fully expanded form of the walk: every child is visited and no expander, index path or
     * expand flag is used. The layout otherwise matches the expander version, with blocks sized by
     * getTotalLengthWithSumary(), a summary row after two or more children, and values at the
     * deepest level. It writes into elements starting at row and column, with dimensions and keys
     * ordered as in createCellElement.
     */
    public static void dealWithNode(Node root, CBCell[][] elements, int row, int column, BIDimension[] dimensions, BISumaryTarget[] targets, TargetGettingKey[] keys) {
        int len = dimensions.length;
        CBCell cell;
        ArrayList<CBCell> blocks;
        CBBoxElement element;
        int groupRow = row;
        JSONObject dimensionJSON;
        // As in the expander version, a childless node fills target cells only at the deepest
        // level and is otherwise left blank.
        if (root.getChildLength() == 0) {
            if (column - len == 0) {
                for (int i = 0, tlen = keys.length; i < tlen; i++) {
                    Number value = root.getSumaryValue(keys[i]);
                    cell = new CBCell(value == null ? "--" : value);
                    cell.setRow(groupRow);
                    cell.setColumn(column + i);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                    cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    blocks = new ArrayList<CBCell>();
                    blocks.add(cell);
                    element = new CBBoxElement(blocks);

                    /**
                     * 生成js对应的json
                     */
                    JSONArray jsonArray = new JSONArray();
                    int n = len - 1;
                    Node node = root;
                    while (n != -1 && node != null) {
                        try {
                            dimensionJSON = new JSONObject().
                                    put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                            jsonArray.put(dimensionJSON);
                        } catch (Exception e) {

                        }
                        node = node.getParent();
                        n--;
                    }

                    element.setDimensionJSON(jsonArray.toString());

                    BISumaryTarget target = targets[i];
                    element.setName(target.getName());
                    TargetStyle style = target.getStyle();
                    if (style != null) {
                        style.changeCellStyle(cell);
                    }
                    element.setType(3);
                    cell.setBoxElement(element);
                    elements[cell.getColumn()][cell.getRow()] = cell;
                }

            }
            return;
        }

        // Each child gets a one-column dimension cell spanning its whole block of rows, and its
        // subtree is filled one column to the right.
        for (int i = 0, len2 = root.getChildLength(); i < len2; i++) {
            Node child = root.getChild(i);
            // Row count of the child's fully expanded block, summary rows included as reported by
            // the Node.
            int columnSpan = child.getTotalLengthWithSumary();
            BIDimension dimension = dimensions[column];
            cell = new CBCell(dimension.toString(child.getData()));
            cell.setRow(groupRow);
            cell.setColumn(column);
            cell.setRowSpan(columnSpan);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            blocks = new ArrayList<CBCell>();
            blocks.add(cell);
            element = new CBBoxElement(blocks);
            // Every level here is expanded, so a dimension cell never widens across deeper
            // columns.
            cell.setColumnSpan(1);
            element.setName(dimensions[column].getName());
            element.setType(2);
            cell.setBoxElement(element);

            /**
             * 生成js对应的json
             */
            JSONArray jsonArray = new JSONArray();
            int n = column;
            Node node = child;
            while (n != -1 && node != null) {
                try {
                    dimensionJSON = new JSONObject().
                            put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                    jsonArray.put(dimensionJSON);
                } catch (Exception e) {

                }
                node = node.getParent();
                n--;
            }
            element.setDimensionJSON(jsonArray.toString());

            elements[cell.getColumn()][cell.getRow()] = cell;

            // Recursion starts at the child's first row; the cursor then jumps past the whole
            // block.
            dealWithNode(child, elements, groupRow, column + 1, dimensions, targets, keys);
            groupRow += columnSpan;
        }
        // With two or more children a labelled summary row follows them, spanning the remaining
        // dimension columns and carrying root's totals.
        if (root.getChildLength() > 1) {
            cell = new CBCell("汇总");
            cell.setRow(groupRow);
            cell.setColumn(column);
            cell.setRowSpan(1);
            cell.setColumnSpan(len - column);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(cell.getValue() instanceof Number));
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            blocks = new ArrayList<CBCell>();
            blocks.add(cell);
            element = new CBBoxElement(blocks);
            element.setName(dimensions[column].getName());
            element.setType(1);
            cell.setBoxElement(element);

            /**
             * 生成js对应的json
             */
            JSONArray jsonArray = new JSONArray();
            // The JSON pairs root with the dimension one column to the left and climbs from there,
            // so at column 0 it stays empty.
            int n = column - 1;
            Node node = root;
            while (n != -1 && node != null) {
                try {
                    dimensionJSON = new JSONObject().
                            put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                    jsonArray.put(dimensionJSON);
                } catch (Exception e) {

                }
                node = node.getParent();
                n--;
            }
            element.setDimensionJSON(jsonArray.toString());

            elements[cell.getColumn()][cell.getRow()] = cell;

            // Values are root's totals, one per key, written to the target columns of the summary
            // row, with "--" for a missing value.
            for (int i = 0, tlen = keys.length; i < tlen; i++) {
                Number value = root.getSumaryValue(keys[i]);
                cell = new CBCell(value == null ? "--" : value);
                cell.setRow(groupRow);
                cell.setColumn(len + i);
                cell.setRowSpan(1);
                cell.setColumnSpan(1);
                cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                blocks = new ArrayList<CBCell>();
                blocks.add(cell);
                element = new CBBoxElement(blocks);
                BISumaryTarget target = targets[i];
                TargetStyle style = target.getStyle();
                if (style != null) {
                    style.changeCellStyle(cell);
                }
                element.setName(target.getName());
                element.setType(3);

                /**
                 * 生成js对应的json
                 */
                node = root;
                n = 0;
                while (node.getParent() != null) {
                    n++;
                    node = node.getParent();
                }
                n--;

                node = root;
                jsonArray = new JSONArray();
                while (n != -1 && node != null) {
                    try {
                        dimensionJSON = new JSONObject().
                                put(dimensions[n].getName(), dimensions[n].toFilterObject(node.getData()));
                        jsonArray.put(dimensionJSON);
                    } catch (JSONException e) {

                    }
                    node = node.getParent();
                    n--;
                }
                element.setDimensionJSON(jsonArray.toString());

                cell.setBoxElement(element);
                elements[cell.getColumn()][cell.getRow()] = cell;
            }
        }
    }
}
