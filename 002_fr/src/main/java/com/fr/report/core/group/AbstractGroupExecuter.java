/*
 * Lays shared groundwork for executers that build grouped output from a worksheet. The constructor
 * reads the repeating header and footer row ranges, prepares a calculator bound to the sheet,
 * workbook, live data and parameters, and logs sheet settings it cannot handle. buildGrid turns
 * every template cell into a GroupNode linked to its left and upper parent cells. collectNodes
 * then picks the parentless nodes and loads the data model named by the first such node holding a
 * DSColumn. traverseGroups sorts nodes by start and hands each run of overlapping spans to a
 * visitor. collectNodes reads gridNodes, so buildGrid has to run before it.
 */
package com.fr.report.core.group;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.base.ReportContext;
import com.fr.report.core.box.CellNode;
import com.fr.report.core.box.CellSpan;
import com.fr.report.core.box.GroupVisitor;
import com.fr.report.core.box.NameSpaceUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractGroupExecuter extends ReportContext {

    protected TableData tableData = null;

    /** 模板工作表 */
    protected WorkSheet worksheet;

    /**
     * Null until collectNodes finds a parentless DSColumn cell; afterwards it is the data set that
     * cell names.
     */
    protected DataModel dataModel;

    protected DSColumn dsColumn;

    /** 自适应行高模式 */
    protected int shrinkMode = 3;

    /**
     * worksheet中分组头部分的节点.
     * 第一个下标为行坐标，第二个下标为列坐标
     * */
    protected GroupNode[][] gridNodes;

    /** 每页都重复打印的行 */
    protected FT repeatHeaderRows = null;

    /** 每页都重复打印的行 */
    protected FT repeatFooterRows = null;

    /**
     * 创建的时候 根据工作表初始化计算器参数
     */
    protected AbstractGroupExecuter(WorkSheet worksheet, Map parameterMap) {

        super(parameterMap);

        this.worksheet = worksheet;

        ReportPageAttrProvider attr = worksheet.getReportPageAttr();

        if (attr != null) {
            // A range is kept only when start is non-negative and end is not before it. The end is
            // stored exclusive, so header rows 2 to 4 give new FT(2, 5); otherwise the field stays
            // null.
            int start = attr.getRepeatHeaderRowFrom();
            int end = attr.getRepeatHeaderRowTo();
            if (end >= start && start >= 0) {
                repeatHeaderRows = new FT(start, end + 1);
            }
            start = attr.getRepeatFooterRowFrom();
            end = attr.getRepeatFooterRowTo();
            if (end >= start && start >= 0) {
                repeatFooterRows = new FT(start, end + 1);
            }
        }

        this.calculator = Calculator.createCalculator();

        calculator.setAttribute(Report.class, worksheet);
        calculator.setAttribute(TableDataSource.class, worksheet.getTemplateWorkBook());
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
        shrinkMode = ReportUtils.getReportSettings(worksheet).getShrinkToFitMode();

        //支持$$page_number和$$totalPage_number
        try {
            // Each page variable is bound to its own name as a string, so formulas using them
            // evaluate to that text.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        calculator.pushNameSpace(NameSpaceUtils.createNameSpace(parameterMap));

        // The check only logs; construction completes whatever it finds.
        checkSheet();

    }

    /**
     * 检查Sheet，方向不符或含有浮动元素时记录错误
     */
    private void checkSheet() {
        WorkSheetAttr attr = worksheet.getWorkSheetAttr();
        // Any direction other than 2 is logged as an error but still executed.
        if (attr != null && attr.getDirection() != 2) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
        }
        // One error is logged however many floating elements exist, because the loop breaks after
        // the first.
        for (Iterator iterator = worksheet.floatIterator(); iterator.hasNext(); ) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
            break;
        }

    }


    /**
     * Description : 建立分组头实例。
     */
    protected void buildGrid() {
        // The grid is sized to the sheet's rows and columns, and loadNode indexes it by each
        // cell's row and column.
        gridNodes = new GroupNode[worksheet.getRowCount()][worksheet.getColumnCount()];

        // One stack is shared by all cells; loadNode removes each cell once its node is built, so
        // the stack holds only the current chain of parents.
        List nodeStack = new ArrayList();
        for (Iterator iterator = worksheet.cellIterator(); iterator.hasNext(); ) {
            TemplateCellElement cellElement = (TemplateCellElement) iterator.next();
            loadNode(cellElement, nodeStack);
        }
    }

    /**
     * 递归建立单元格及其左父格、上父格的节点，存到gridNodes中，并检测父格的循环引用
     */
    protected GroupNode loadNode(TemplateCellElement cellElement, List nodeStack) {

        if (cellElement == null || nodeStack == null) {
            return null;
        }
        // 已经建立过就直接返回
        GroupNode currentNode = gridNodes[cellElement.getRow()][cellElement.getColumn()];
        // A node already in the grid is reused, so a parent shared by many cells is built once.
        if (currentNode != null) {
            return currentNode;
        } else if (nodeStack.contains(cellElement)) {
            // 死循环
            nodeStack.add(cellElement);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + nodeStack);
        }

        nodeStack.add(cellElement);

        CellExpandAttr dir = cellElement.getCellExpandAttr();
        GroupNode left = null, above = null;
        ColumnRow lf = null, up = null;
        // A parent position with no template cell yields a null element, so loadNode returns null
        // and the node gets no parent on that side.
        if ((lf = dir.getLeftParentColumnRow()) != null) {
            left = loadNode(worksheet.getTemplateCellElement(lf.column, lf.row), nodeStack);
        }
        if ((up = dir.getUpParentColumnRow()) != null) {
            above = loadNode(worksheet.getTemplateCellElement(up.column, up.row), nodeStack);
        }
        TableDataColumn column = null;
        boolean divideGroup = false;
        Object value = cellElement.getValue();
        if (value instanceof DSColumn) {
            column = ((DSColumn) value).getColumn();
            RecordGrouper grouper = ((DSColumn) value).getGrouper();
            if (grouper instanceof FunctionGrouper) {
                // Divide mode 1 leaves divideGroup false, as does any cell that is not a DSColumn;
                // every other function-grouper mode sets it true.
                divideGroup = ((FunctionGrouper) grouper).getDivideMode() != 1;
            }
        }
        currentNode = new GroupNode(cellElement, left, above, column, divideGroup);
        // 将currentNode与模板的cellElement关联起来
        gridNodes[cellElement.getRow()][cellElement.getColumn()] = currentNode;

        // The cell leaves the stack only after its parents are built, which keeps the cycle check
        // limited to the current chain.
        nodeStack.remove(cellElement);

        // A node with both parents is added to both children lists, so it is reached from each
        // side.
        if (left != null) {
            if (left.children == null) {
                left.children = new ArrayList<GroupNode>();
            }
            left.children.add(currentNode);
        }
        if (above != null) {
            if (above.children == null) {
                above.children = new ArrayList<GroupNode>();
            }
            above.children.add(currentNode);
        }
        return currentNode;
    }


    /**
     * Description : 遍历分组，范围相交的相邻节点归为一组交给visitor，visitor返回true时停止
     */
    protected void traverseGroups(GroupNode[] groupNodes,
                                  GroupVisitor groupVisitor) {
        sortNodes(groupNodes);
        // i advances only inside the inner loop, which stops at the first node starting after the
        // furthest end seen so far.
        for (int i = 0, len = groupNodes.length; i < len; ) {
            List toAdd = new ArrayList();
            GroupNode groupNode = groupNodes[i];
            // 分组头
            GroupNode firstNode = groupNode;
            // 分组的结束位置
            int gridSpan = groupNode.span.end;
            for (; ; ) {
                // Example: spans [0,2], [1,5], [4,6], [8,9] give a first group of three nodes with
                // gridSpan 6, then a group of [8,9] alone.
                gridSpan = Math.max(gridSpan, groupNode.span.end);
                toAdd.add(groupNode);
                i++;
                if (i >= len) {
                    break;
                }
                groupNode = groupNodes[i];
                if (groupNode.span.start > gridSpan) {
                    break;
                }
            }
            // A visitor returning true ends the traversal, and the remaining groups are not
            // visited.
            if (groupVisitor.visit(firstNode, toAdd, gridSpan)) {
                return;
            }
        }
    }

    /**
     * 按自适应设置收缩单元格所在行的行高
     */
    protected void shrinkRowHeight(CellElement ce, Report templateReport) {
        if (ce == null || templateReport == null) {
            return;
        }
        CellGUIAttr cellgui = ce.getCellGUIAttr();
        // A cell without GUI attributes falls back to the default attributes.
        if (cellgui == null) {
            cellgui = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        // Adjust mode 1 always shrinks the row. Adjust mode 3 shrinks it only when the sheet's
        // shrink mode is 1. Either way the report must be an ElementCase.
        if (((shrinkMode == 1 && cellgui.getAdjustMode() == 3) || cellgui.getAdjustMode() == 1)
                && templateReport instanceof ElementCase) {
            ((ElementCase) templateReport).shrinkTOFitRowHeightForCellElement(ce);
        }

    }

    /**
     * Description : 按起始位置对GroupNode进行排序。
     */
    protected void sortNodes(GroupNode[] groupNodes) {
        if (groupNodes == null) {
            return;
        }
        // Ascending by start. Arrays.sort on objects is stable, so nodes with equal starts keep
        // their order.
        Arrays.sort(groupNodes, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((GroupNode) o1).span.start
                        - ((GroupNode) o2).span.start;
            }
        });
    }


    /**
     * Appends every node that has neither parent to src, scanning row by row. A null src leaves
     * everything unchanged, including the data model.
     */
    protected void collectNodes(List src) {
        if (src == null) {
            return;
        }
        for (int i = 0; i < gridNodes.length; i++) {
            GroupNode[] layer = gridNodes[i];
            // 每一行列数
            int layerLength = layer == null ? 0 : layer.length;
            for (int j = 0; j < layerLength; j++) {
                GroupNode an = layer[j];
                if (an == null) {
                    continue;
                }
                // 没有父格的节点
                if (an.upParent == null && an.leftParent == null) {
                    src.add(an);
                    // Once dataModel is set, later parentless cells no longer change dsColumn or
                    // the model.
                    if (dataModel == null) {
                        Object dsObj = ((CellElement) an.element).getValue();
                        if (dsObj instanceof DSColumn) {
                            dsColumn = (DSColumn) dsObj;
                            loadDataModel(dsColumn.getDSName());
                        }
                    }
                }
            }
        }
        // getSpan widens each root's span to cover all its descendants before the groups are
        // traversed.
        for (int i = 0, size = src.size(); i < size; i++) {
            GroupNode an = (GroupNode) src.get(i);
            // 计算包含子节点在内的实际范围
            an.getSpan();
        }
    }


    protected void loadDataModel(String name) {
        // The data set is looked up by name through the inherited lookup, and the result replaces
        // any earlier model.
        this.dataModel = __us_name2ResultSet(name);
    }

    /**
     * Holds one node per template cell, with its data column, covered span, divide flag and
     * top-left position.
     */
    public static class GroupNode extends CellNode {

        /** 结果集列,以后直接从这个列去取值 */
        protected TableDataColumn column;

        /**
         * Integer.MIN_VALUE marks that the column index has not been looked up yet.
         */
        protected int cachedIndex = Integer.MIN_VALUE;

        protected CellSpan span;

        protected boolean divideGroup;

        protected ColumnRow position;

        private boolean flag;

        /**
         * Description : 构造实例。
         */
        protected GroupNode(TemplateCellElement cellElement, GroupNode left, GroupNode above,
                            TableDataColumn column, boolean divideGroup) {
            super(cellElement, left, above);
            this.column = column;
            this.divideGroup = divideGroup;
            // The span ends are inclusive, e.g. a cell at column 2, row 3 spanning 2 columns and 1
            // row gives span (2, 3, 3, 3).
            this.position = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
            // endCol & endRow is covered area
            this.span = new CellSpan(cellElement.getColumn(), cellElement.getRow(),
                    cellElement.getColumn() + cellElement.getColumnSpan() - 1,
                    cellElement.getRow() + cellElement.getRowSpan() - 1);
        }

        /**
         * Description : 返回对应结果集列的索引
         */
        public int getColumnIndex(DataModel dm) {
            if (dm == null || column == null) {
                return Integer.MIN_VALUE;
            }
            // Values of -1 or more are served from the cache. A MIN_VALUE lookup result is not
            // cached, so it is looked up and logged again on each call.
            if (cachedIndex >= -1) {
                return cachedIndex;
            }
            cachedIndex = column.getColumnIndex(dm, null);
            if (cachedIndex == Integer.MIN_VALUE) {
                FRContext.getLogger()
                        .error(Inter.getLocText("NS_LayerReport_MultiDs"));
            }
            return cachedIndex;
        }


        /**
         * Description : 获取包含子节点在内的实际范围
         */
        public CellSpan getSpan() {
            // Recurses through the children and merges their spans into this node's own span in
            // place, so repeated calls only widen it.
            if (children != null) {
                for (int i = 0, size = children.size(); i < size; i++) {
                    span.merge(((GroupNode) children.get(i)).getSpan());
                }
            }
            return span;
        }


        /**
         * Description : 得到Flag属性
         */
        public boolean getFlag() {
            return flag;
        }

        /**
         * Description : 设置Flag属性
         */
        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

}
