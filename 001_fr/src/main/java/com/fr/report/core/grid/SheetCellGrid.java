/*
 * Turns a worksheet's template cells into a grid of expansion nodes and works out how far each
 * node's area reaches. Each node is linked to the nodes named as its left and up parents. The
 * constructor prepares the calculator and only logs sheet settings it cannot handle. The methods
 * must run in order: buildCellNodes fills cellNodes, then collectNodes finds the parentless roots,
 * loads a data model and grows each root's range over its subtree, and then visitRows can group
 * those roots into bands of overlapping rows.
 */
package com.fr.report.core.grid;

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
import com.fr.report.core.executor.DataModelSupport;
import com.fr.report.core.formula.CellRange;
import com.fr.report.core.formula.ExpandBase;
import com.fr.report.core.formula.NodeVisitor;
import com.fr.report.core.formula.ParameterNameSpace;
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

/**
 * 报表填充工具类.
 * 报表节点对应单元格，一次一表树模型
 */
public abstract class SheetCellGrid extends DataModelSupport {

    /**
     * 模板报表
     */
    protected WorkSheet sheet;
    /**
     * 自适应缩小模式
     */
    protected int shrinkToFitMode = 3;
    /**
     * 单元格节点数组，按行列索引
     */
    protected ExpandNode[][] cellNodes;
    /**
     * 重复表头的行区域
     */
    protected FT repeatHeaderRows = null;
    /**
     * 重复表尾的行区域.
     */
    protected FT repeatFooterRows = null;
    
    protected TableData tableData = null;
    /**
     * Stays null until collectNodes finds a root whose value is a DSColumn; once it is set, later
     * DSColumn roots do not load again.
     */
    protected DataModel dataModel = null;
    /**
     * The DSColumn of the root that last caused a data model load in collectNodes.
     */
    protected DSColumn dsColumn = null;
    
    /**
     * 构造函数.
     * @param sheet   模板
     * @param parameters 参数Map
     */
    protected SheetCellGrid(WorkSheet sheet, Map parameters) {
        super(parameters);

        this.sheet = sheet;
        
        ReportPageAttrProvider repageattr = sheet.getReportPageAttr();
        if(repageattr != null) {
            int start = repageattr.getRepeatHeaderRowFrom();
            int end = repageattr.getRepeatHeaderRowTo();
            // A header range is kept only if start is non-negative and not after end. The stored
            // upper bound is one past the last row, so rows 2 to 4 give FT(2, 5).
            if(end >= start && start >= 0) {
                repeatHeaderRows = new FT(start, end + 1);
            }
            start = repageattr.getRepeatFooterRowFrom();
            end = repageattr.getRepeatFooterRowTo();
            if(end >= start && start >= 0) {
                repeatFooterRows = new FT(start, end + 1);
            }
        }        

        calculator = Calculator.createCalculator();

        /* 设置自由变量 */
        calculator.setAttribute(Report.class, sheet);
        calculator.setAttribute(TableDataSource.class, sheet.getTemplateWorkBook());

        // Puts the inherited dataModels collection on the calculator under the CUR_LIVE_RS key.
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, dataModels);

        shrinkToFitMode = ReportUtils.getReportSettings(sheet).getShrinkToFitMode();

        try {
            // Both page-number variables are bound to their own names as placeholders. A failure
            // here is only logged, and construction goes on.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
      
        // Pushed after all attributes are set, so formulas can resolve the caller's parameters by
        // name.
        calculator.pushNameSpace(ParameterNameSpace.create(parameters));

        // Only logs errors, so a sheet with an unsupported direction or with floating elements is
        // still built.
        checkReportAttr();
    }

    /**
     * 检测报表的纵向和浮动区域方向们，只能行向
     */
    private void checkReportAttr() {
        WorkSheetAttr reportAttr = sheet.getWorkSheetAttr();
        // A null attribute object passes silently; any direction value other than 2 is logged.
        if (reportAttr != null && reportAttr.getDirection() != 2) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
        }

        //有浮动
        Iterator iter = sheet.floatIterator();
        if (iter.hasNext()) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
        }
    }

    
    /**
     * 根据当前过滤后的一个报表页，构造节点树
     * 以单元格为节点
     */
    protected void buildCellNodes() {
        /* 构造扩展节点 */
        cellNodes = new ExpandNode[sheet.getRowCount()][sheet.getColumnCount()];

        /* 先构造所有节点 */
        List path = new ArrayList();
        // The array size comes from the sheet's row and column counts, and each node is stored at
        // its cell's own row and column.
        Iterator iterr = sheet.cellIterator();
        while (iterr.hasNext()) {
            // One path list is shared by the whole walk. createCellNode removes each cell again
            // once it is linked, so the list is empty between top-level calls. A cell that was
            // already built as someone's parent comes back from cellNodes and is not rebuilt.
            createCellNode((TemplateCellElement) iterr.next(), path);
        }
    }

    /**
     * 递归创建单元格节点，需要处理父节点
     */
    protected ExpandNode createCellNode(TemplateCellElement cell, List path) {
        // A parent position with no template cell gives a null parent, so the child is treated as
        // having no parent on that side.
        if (cell == null || path == null) {
            return null;
        } else if (cellNodes[cell.getRow()][cell.getColumn()] != null) {
            return cellNodes[cell.getRow()][cell.getColumn()];
        } else {
            // path holds the cells whose parents are still being resolved, so meeting one again
            // means the parent chain loops. For example, A1 has left parent B1 and B1 has left
            // parent A1; the message then shows [A1, B1, A1].
            if (path.contains(cell)) {
                path.add(cell);

                throw new DeathCycleException("Death cycle exists when calculate parent: " + path);
            }

            path.add(cell);

            CellExpandAttr attr = cell.getCellExpandAttr();

            /* 左节点 */
            ExpandNode leftParent = null;
            ColumnRow position;

            // The left parent is resolved before the up parent, and both are resolved recursively,
            // so every parent node exists before its child is created.
            if ((position = attr.getLeftParentColumnRow()) != null) {
                leftParent = this.createCellNode(sheet.getTemplateCellElement(position.column, position.row), path);
            }

            /* 上节点 */
            ExpandNode upParent = null;

            if ((position = attr.getUpParentColumnRow()) != null) {
                upParent = this.createCellNode(sheet.getTemplateCellElement(position.column, position.row), path);
            }

            TableDataColumn column = null;
            boolean groupByDivide = false;

            Object value = cell.getValue();

            if (value instanceof DSColumn) {
                column = ((DSColumn) value).getColumn();
                RecordGrouper grouper = ((DSColumn) value).getGrouper();
                if (grouper instanceof FunctionGrouper) {
                    // Grouping is by divide whenever the function grouper's divide mode differs
                    // from 1. Other groupers, and values that are not a DSColumn, leave it false;
                    // for non-DSColumn values the column also stays null.
                    groupByDivide = ((FunctionGrouper) grouper).getDivideMode() != 1;
                }
            }

            /* 创建当前节点 */
            ExpandNode e = new ExpandNode(cell, leftParent, upParent, column, groupByDivide);

            // Cached before the node is linked into its parents, and only after both parents are
            // resolved.
            cellNodes[cell.getRow()][cell.getColumn()] = e;

            // Taken off the path so that another branch reaching the same ancestor is not reported
            // as a cycle.
            path.remove(cell);

            /* 增加到相应父节点的子节点列表 */
            if (leftParent != null) {
                // Children lists are created lazily. A node with both parents joins both lists, so
                // expandRange can reach it twice.
                if (leftParent.children == null) {
                    leftParent.children = new ArrayList();
                }

                leftParent.children.add(e);
            }

            if (upParent != null) {
                if (upParent.children == null) {
                    upParent.children = new ArrayList();
                }

                upParent.children.add(e);
            }

            return e;
        }
    }

    
    /**
     * 节点访问器.
     * @param roots   当前的节点集合，用于遍历
     * @param visitor 处理节点的工具
     */
    protected void visitRows(ExpandNode[] roots, NodeVisitor visitor) {
        // Sorts the caller's array in place by start row; grouping depends on this order.
        this.sortNodes(roots);

        for (int i = 0; i < roots.length; ) {
            /* 一行 */
            List groupedNodes = new ArrayList();

            ExpandNode root = roots[i];

            /* 行最大值 */
            int rowMax = root.range.endRow;

            // Collects consecutive nodes whose start row is within the running rowMax, and widens
            // rowMax as it goes. For row spans 0–2, 1–4 and 5–5, the first band is [0–2, 1–4] with
            // rowMax 4 and the second is [5–5] with rowMax 5.
            for (ExpandNode node = root; node.range.startRow <= rowMax; node = roots[i]) {
                rowMax = Math.max(rowMax, node.range.endRow);

                groupedNodes.add(node);

                if (++i >= roots.length) {
                    break;
                }
            }

            // The visitor gets the band's first node, the band and its last row. Returning true
            // ends the walk early. An empty array visits nothing.
            if (visitor.visit(root, groupedNodes, rowMax)) {
                return;
            }
        }
    }

    /**
     * 按自适应设置缩小单元格所在行的行高
     */
    protected void shrinkRowHeight(CellElement cell, Report elementCase) {
        if (cell == null || elementCase == null) return;
        CellGUIAttr attr = cell.getCellGUIAttr();
        attr = (attr == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : attr);
        // Shrinks when the cell's adjust mode is 1, or when it is 3 and the sheet-wide shrink mode
        // is 1, and only if the report is an ElementCase. A missing GUI attribute falls back to
        // the default one.
        if (((shrinkToFitMode == 1 && attr.getAdjustMode() == 3) || attr.getAdjustMode() == 1) && elementCase instanceof ElementCase) {
            ((ElementCase) elementCase).shrinkTOFitRowHeightForCellElement(cell);
        }
    }

    /**
     * 排序
     */
    protected void sortNodes(ExpandNode[] roots) {
        if (roots == null) return;
        Arrays.sort(roots, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Ties keep their input order, because Arrays.sort on objects is stable.
                return ((ExpandNode) o1).range.startRow - ((ExpandNode) o2).range.startRow;
            }
        });
    }

    /**
     * 收集节点.
     * @param roots 根节点数组
     */
    protected void collectNodes(List roots) {
        // The caller supplies the list that receives the roots. cellNodes must already be built by
        // buildCellNodes.
        if (roots == null) {
            return;
        }

        /* 找到根节点 */
        for (int i = 0; i < cellNodes.length; i++) {
            ExpandNode[] rows = cellNodes[i];
            int end = rows == null ? 0 : rows.length;
            for (int j = 0; j < end; j++) {
                ExpandNode node = rows[j];
                // Roots are nodes with neither parent. They are found row by row and then column
                // by column, so they arrive in row-major order.
                if (node == null || node.upParent != null || node.leftParent != null) {
                    continue;
                }

                roots.add(node);
                
                // Only the first DSColumn root found loads a data model. If getDataModel returned
                // null, the next DSColumn root tries again.
                if( dataModel == null) {
                  Object value = node.element.getValue();
                  if (value instanceof DSColumn) {
                      dsColumn = (DSColumn)value;
                      loadDataModel(dsColumn.getDSName());
                  }
                }
            }
        }

        /* 按根节点分别处理递归扩展 */
        int size = roots.size();

        // Expansion waits until every root is collected. Each root's range then grows to cover all
        // of its descendants.
        for (int i = 0; i < size; i++) {
            ExpandNode node = (ExpandNode) roots.get(i);

            node.expandRange();
        }
    }
    
    protected void loadDataModel(String dsname) {
      // Overwrites dataModel with whatever the inherited getDataModel returns for this name.
      dataModel = getDataModel(dsname);
    }

    /**
     * 节点的扩展，由节点的范围决定
     */
    public static class ExpandNode extends ExpandBase {

        /* 值所针对的列 */
        protected TableDataColumn column;
        /* 值所针对表对应的列 */
        protected int columnIndex = Integer.MIN_VALUE;
        /* 扩展后的范围 */
        protected CellRange range;
        // 绝对平衡统计组
        protected boolean groupByDivide = false;
        // 当前单元格的位置
        protected ColumnRow position;

        /**
         * 构造函数.
         * @param cell   模板单元格
         * @param leftParent  左父节点
         * @param upParent   上父节点
         * @param column  对应列
         * @param groupByDivide   绝对平衡方式
         */
        protected ExpandNode(TemplateCellElement cell, ExpandNode leftParent, ExpandNode upParent, TableDataColumn column, boolean groupByDivide) {
            super(cell, leftParent, upParent);

            this.column = column;
            this.groupByDivide = groupByDivide;
            position = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
            // The range runs inclusively from the top-left to the bottom-right cell. A cell at
            // column 2, row 3 spanning 2 columns and 3 rows gives (2, 3, 3, 5).
            range = new CellRange(cell.getColumn(), cell.getRow(), cell.getColumn() + cell.getColumnSpan() - 1, cell.getRow() + cell.getRowSpan() - 1);
        }

        /**
         * 所有的对应于数据表中的列的索引
         */
        public int getColumnIndex(DataModel dm) {
            // Integer.MIN_VALUE means "not resolved". Results of -1 or above are cached. A
            // MIN_VALUE result is logged and not cached, so the next call tries again.
            if (dm == null || column == null) {
                return Integer.MIN_VALUE;
            } else if (columnIndex >= -1) {
                return columnIndex;
            } else {
                columnIndex = column.getColumnIndex(dm, null);

                if (columnIndex == Integer.MIN_VALUE) {
                    FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
                }

                return columnIndex;
            }
        }

        /**
         * 扩展节点区域.
         * @return 返回自身范围
         */
        public CellRange expandRange() {
            /* 先处理所有的孩子 */
            if (children != null) {
                // Children are handled first. Each child's expanded range is folded into this
                // node's range by union, so a root ends up covering its whole subtree.
                for (int i = 0, size = children.size(); i < size; i++) {
                    ExpandNode child = (ExpandNode) children.get(i);

                    range.union(child.expandRange());
                }
            }

            return range;
        }
        
        /**
         * A flag for callers that walk the nodes; nothing in this class reads or sets it.
         */
        private boolean visited;
        
        public boolean getVisited() {return visited;}
        public void setVisited(boolean f) { visited = f;}
    }


}
