/*
 * Renders a row-style report from a worksheet. buildGrid and collectNodes prepare the group nodes,
 * then traverseGroups passes each band of overlapping nodes to writeBand, which appends that band
 * below the previous one. A band that contains any data column repeats once per data-model record,
 * and any other band is written once. The table data is released in the finally block whether or
 * not the walk fails.
 */
package com.fr.report.core.group;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.DefaultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.box.CellNode;
import com.fr.report.core.box.GroupVisitor;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行式报表: 按行把模板分成几段, 含数据列的一段每条记录重复一次 (逐条列出, 不扩展), 其余的段原样一次.
 * 分组的数据列只在值变了的那条记录上显示.
 */
public class LayerGroupExecuter extends AbstractGroupExecuter {

    public LayerGroupExecuter(WorkSheet worksheet, Map parameterMap) {
        super(worksheet, parameterMap);
    }

    public ResultECReport execute(Actor actor) {
        final ResultECReport result = actor.createResultECReport();
        try {
            buildGrid();
            List roots = new ArrayList();
            collectNodes(roots);
            // A one-element array holds the next free result row, because the anonymous visitor
            // can only capture effectively final locals. Each band writes at that row and then
            // stores the row after itself.
            final int[] nextRow = new int[1];
            traverseGroups((GroupNode[]) roots.toArray(new GroupNode[roots.size()]), new GroupVisitor() {
                public boolean visit(CellNode first, List group, int endRow) {
                    nextRow[0] = writeBand(result, group, ((GroupNode) first).span.start, endRow, nextRow[0]);
                    // Returning false lets the traversal go on to the next group.
                    return false;
                }
            });
        } finally {
            releaseTableData();
        }
        return result;
    }

    /**
     * 写一段(模板的startRow到endRow行)到结果的row行起, 返回下一段的结果行
     */
    private int writeBand(ResultECReport result, List group, int startRow, int endRow, int row) {
        // Gathers the band's nodes and all their descendants, each only once, so a child reached
        // from two parents is not written twice.
        List<GroupNode> nodes = new ArrayList<GroupNode>();
        for (int i = 0; i < group.size(); i++) {
            addWithChildren((GroupNode) group.get(i), nodes);
        }
        boolean data = false;
        for (int i = 0; i < nodes.size(); i++) {
            data = data || nodes.get(i).column != null;
        }
        // A band without data columns is written once. A band with data columns is written once
        // per record, and zero times when there is no data model or reading the count fails.
        int records = 1;
        if (data) {
            try {
                records = dataModel == null ? 0 : dataModel.getRowCount();
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                records = 0;
            }
        }
        // The band height spaces out the records: record r lands at row + r*height plus the cell's
        // offset inside the band. For example, with template rows 3..4 (height 2) and a start at
        // result row 10, a cell on template row 4 goes to row 11 for record 0 and row 13 for
        // record 1.
        int height = endRow - startRow + 1;
        Map<GroupNode, Object> last = new HashMap<GroupNode, Object>();
        for (int r = 0; r < records; r++) {
            for (int i = 0; i < nodes.size(); i++) {
                GroupNode node = nodes.get(i);
                Object value = valueOf(node, r);
                // A grouping node shows its value only when it differs from the previous record's
                // value, and record 0 always shows. A non-grouping node shows its value on every
                // record.
                boolean repeated = r > 0 && node.divideGroup && ComparatorUtils.equals(value, last.get(node));
                // The value is stored even when it is blanked, so the comparison is always against
                // the record just before.
                last.put(node, value);
                TemplateCellElement ce = (TemplateCellElement) node.element;
                DefaultCellElement cell = new DefaultCellElement(ce.getColumn(), row + r * height + ce.getRow() - startRow,
                        repeated ? null : value);
                cell.setColumnSpan(ce.getColumnSpan());
                cell.setRowSpan(ce.getRowSpan());
                cell.setCellGUIAttr(ce.getCellGUIAttr());
                result.addCellElement(cell);
                shrinkRowHeight(cell, result);
            }
        }
        // The next band starts right after this one, and a data band with zero records advances by
        // 0 rows.
        return row + records * height;
    }

    /**
     * Walks depth-first with the parent before its children. The contains check skips nodes
     * already collected, which also stops repeat visits through shared children.
     */
    private static void addWithChildren(GroupNode node, List<GroupNode> nodes) {
        if (nodes.contains(node)) {
            return;
        }
        nodes.add(node);
        for (int i = 0; node.children != null && i < node.children.size(); i++) {
            addWithChildren((GroupNode) node.children.get(i), nodes);
        }
    }

    /**
     * 数据列取第record条记录的值, 公式算出来, 其余是模板上的值
     */
    private Object valueOf(GroupNode node, int record) {
        Object value = ((TemplateCellElement) node.element).getValue();
        if (node.column != null) {
            int index = node.getColumnIndex(dataModel);
            try {
                // A negative column index, meaning the column was not found in the data model,
                // yields null. A read error is logged and also yields null.
                return index < 0 ? null : dataModel.getValueAt(record, index);
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        // A formula cell is evaluated through the shared calculator once per record. An evaluation
        // error is logged with the formula text and gives null.
        if (value instanceof Formula) {
            try {
                return calculator.evalValue(((Formula) value).getContent());
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(((Formula) value).getContent() + ": " + e.getMessage());
                return null;
            }
        }
        return value;
    }
}
