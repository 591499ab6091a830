/*
 * Expands one sheet or poly block into result cells. Each template cell gets a BoxBlock with one
 * box element per result cell of its parent, or per consistent pair of left and up parent results.
 * Data columns then yield one result cell per group of the rows their parents keep, formulas are
 * evaluated per element, and two Layout passes assign rows and columns. execute4Expand runs first
 * to register referenced sheets and blocks with a scheduler; fill then computes blocks row by row,
 * places the cells, copies them to the result and releases table data. The blocks, building and
 * stack fields are shared across this recursion, which is also entered from formulas through the
 * resolve methods.
 */
package com.fr.report.core.box;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.DatasetFunctionCall;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.core.base.DependencyScheduler;
import com.fr.report.core.base.ReportContext;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 扩展场景: 把一张sheet (或聚合块) 的模板格按数据集扩展成结果格, 并解析公式里的单元格、区域、数据集, 以及别的sheet或块的引用.
 * <p/>
 * 每个模板格有一个BoxBlock; 它的左父(上父)格每扩展出一个结果格, 它就有一个BoxElement, 数据列只取父格来源行里的记录.
 * 公式在它的BoxElement下算, 引用的格子只取与它同一父格的那些.
 */
public class ExpandContext extends ReportContext {

    private TemplateReport report;
    /**
     * Null when the block constructor is given no block; the resolve methods then find no cells.
     */
    private TemplateElementCase elementCase;
    /**
     * Set only by the sheet constructor and used to resolve other sheets.
     */
    private DependencyScheduler sheetScheduler;
    /**
     * Set only by the block constructor and used to resolve other blocks.
     */
    private DependencyScheduler blockScheduler;
    private BoxFactory factory = new DefaultBoxFactory();
    /**
     * Memo from template cell to its block; a cached block is not rebuilt, though its elements are
     * computed again on each visit.
     */
    private Map<TemplateCellElement, BoxBlock> blocks = new HashMap<TemplateCellElement, BoxBlock>();
    /**
     * Cells whose blocks are under construction; meeting one again means a parent chain loops
     * back.
     */
    private Set<TemplateCellElement> building = new HashSet<TemplateCellElement>();
    private Set deathCheck = new HashSet();
    /**
     * resolveCells treats the last entry as the box element under evaluation.
     */
    private LinkedList stack = new LinkedList();
    private Indexer indexer = new Indexer();

    /**
     * sheet的扩展场景; scheduler为工作簿的调度, 用来解析别的sheet的引用, 可以为null
     */
    public ExpandContext(WorkSheet sheet, Map parameterMap, DependencyScheduler scheduler, TableDataSource source) {
        super(parameterMap);
        this.report = sheet;
        this.elementCase = sheet;
        this.sheetScheduler = scheduler;
        initCalculator(source);
    }

    /**
     * 聚合报表里一个块的扩展场景; block为null时只用来解析别的块的引用
     */
    public ExpandContext(TemplateReport report, TemplateElementCase block, Map parameterMap, DependencyScheduler blockScheduler) {
        super(parameterMap);
        this.report = report;
        this.elementCase = block;
        this.blockScheduler = blockScheduler;
        // Unlike the sheet form, the table data source is taken from the report.
        initCalculator(report.getTableDataSource());
    }

    /**
     * Stores the report, the data source and the live data model map as calculator attributes,
     * then pushes the parameter name space followed by a cell-reference name space built on this
     * context.
     */
    private void initCalculator(TableDataSource source) {
        this.calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(TableDataSource.class, source);
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
        calculator.pushNameSpace(NameSpaceUtils.createNameSpace(parameterMap));
        calculator.pushNameSpace(new CellReferenceNameSpace(this));
    }

    public DependencyScheduler getSheetScheduler() {
        return sheetScheduler;
    }

    public DependencyScheduler getBlockScheduler() {
        return blockScheduler;
    }

    public Indexer getIndexer() {
        return indexer;
    }

    public Calculator getCurrentCalculator() {
        return calculator;
    }

    /**
     * 找出公式引用的别的sheet和块, 交给调度先算它们; 返回开始的时间
     */
    public long execute4Expand(Actor actor) {
        long start = System.currentTimeMillis();
        List sheets = new ArrayList();
        List blockRefs = new ArrayList();
        // Scans every formula cell; a context without an element case scans nothing.
        for (Iterator it = elementCase == null ? Collections.EMPTY_LIST.iterator() : elementCase.cellIterator(); it.hasNext(); ) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof Formula) {
                try {
                    Atom atom = calculator.parse(((Formula) value).getContent());
                    // The parse tree adds what it references to sheets and blockRefs.
                    atom.trav4HuntSIL(sheets);
                    atom.trav4HuntBIL(blockRefs);
                } catch (ANTLRException e) {
                    // A formula that fails to parse is logged and skipped, so the scan continues.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // Each constructor sets only one scheduler, so a sheet context marks only sheet dependents
        // and a block context only block dependents.
        if (sheetScheduler != null) {
            sheetScheduler.markDependents(sheets, this);
        }
        if (blockScheduler != null) {
            blockScheduler.markDependents(blockRefs, this);
        }
        // execute passes this timestamp on as costTotal, which execute4ECReport does not read.
        return start;
    }

    protected ResultECReport execute4ECReport(Actor actor, long costTotal) {
        ResultECReport result = actor.createResultECReport();
        fill(result);
        return result;
    }

    public ResultBlock execute4Poly(Actor actor, long costTotal) {
        // Casts elementCase to TemplateBlock for the result's name, so this needs the block
        // constructor with a non-null block.
        ResultECBlock result = new ResultECBlock(((TemplateBlock) elementCase).getBlockName());
        fill(result);
        return result;
    }

    /**
     * 单独算这张sheet
     */
    public ResultECReport execute(Actor actor) {
        return execute4ECReport(actor, execute4Expand(actor));
    }

    /**
     * 算出所有模板格, 排好位置放进结果; 数据模型随后释放
     */
    private void fill(AbstractElementCase result) {
        // Every block is computed before either layout pass because Layout reads the result cells
        // of all blocks; cells are added to the result only after both passes have set their rows
        // and columns.
        try {
            List<TemplateCellElement> cells = templateCells();
            for (int i = 0; i < cells.size(); i++) {
                computeBlock(cells.get(i));
            }
            // rows[k] is where template row k starts in the result, and the last entry is the
            // total row count.
            int[] rows = new Layout(cells, true).place();
            new Layout(cells, false).place();
            for (int i = 0; i < cells.size(); i++) {
                BoxCell[] resultCells = allCells(blocks.get(cells.get(i)));
                for (int j = 0; j < resultCells.length; j++) {
                    result.addCellElement(resultCells[j]);
                }
            }
            // 填报的结果记下每个模板行扩展成了几行
            if (result instanceof CalculatableResWorkSheet) {
                // E.g. offsets 0, 1, 4, 5 record template row 0 as 1 row, row 1 as 3 and row 2 as
                // 1.
                for (int row = 0; row + 1 < rows.length; row++) {
                    ((CalculatableResWorkSheet) result).getSE().setRowExpand(row, rows[row + 1] - rows[row]);
                }
            }
        } finally {
            // Table data is released even when computing or layout throws.
            releaseTableData();
        }
    }

    private List<TemplateCellElement> templateCells() {
        List<TemplateCellElement> cells = new ArrayList<TemplateCellElement>();
        for (Iterator it = elementCase.cellIterator(); it.hasNext(); ) {
            cells.add((TemplateCellElement) it.next());
        }
        // Row-major order: (row 1, col 0), (row 0, col 2), (row 0, col 1) sort to (0,1), (0,2),
        // (1,0).
        Collections.sort(cells, new Comparator<TemplateCellElement>() {
            public int compare(TemplateCellElement a, TemplateCellElement b) {
                return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
            }
        });
        return cells;
    }

    /**
     * 模板格的盒子: 先算父格, 每个父结果格(或互不矛盾的一对左、上父结果格)一个盒子元素, 再算出各盒子元素的结果格.
     * 父格绕回自己时抛出DeathCycleException
     */
    private BoxBlock computeBlock(TemplateCellElement ce) {
        BoxBlock block = blocks.get(ce);
        if (block == null) {
            // add fails only when ce is already being built higher in this call chain, e.g. when
            // A's left parent is B and B's left parent is A.
            if (!building.add(ce)) {
                throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            }
            CellExpandAttr attr = ce.getCellExpandAttr();
            // With no expand attribute or no parent position, both arrays are {null}, so the loops
            // below still run once and create one element.
            BoxCell[] lefts = parentCells(attr == null ? null : attr.getLeftParentColumnRow());
            BoxCell[] ups = parentCells(attr == null ? null : attr.getUpParentColumnRow());
            block = new BoxBlock(ce);
            List<BoxElement> elements = new ArrayList<BoxElement>();
            for (int i = 0; i < lefts.length; i++) {
                for (int j = 0; j < ups.length; j++) {
                    // A missing side pairs with anything. Otherwise the pair is kept only if no
                    // template cell appears among both sets of ancestors with different result
                    // cells: if the left parent descends from A1's result p and the up parent from
                    // A1's result q, the pair is dropped.
                    if (lefts[i] == null || ups[j] == null || agree(ancestors(lefts[i]), ancestors(ups[j]))) {
                        BoxElement be = factory.createBE(lefts[i], ups[j]);
                        be.setBEB(block);
                        elements.add(be);
                    }
                }
            }
            // The block is cached and unmarked before its elements compute, so a formula that
            // reads this cell during cc_ce_array finds the cached block rather than hitting the
            // building check.
            block.boxElements = elements.toArray(new BoxElement[elements.size()]);
            blocks.put(ce, block);
            building.remove(ce);
        }
        // cc_ce_array is called for each element on every visit, whether the block was cached or
        // not.
        for (int i = 0; i < block.boxElements.length; i++) {
            block.boxElements[i].cc_ce_array(calculator, deathCheck, stack, this);
        }
        return block;
    }

    /**
     * 父格的全部结果格; 没有父格时为{null}
     */
    private BoxCell[] parentCells(ColumnRow cr) {
        // A parent position with no template cell counts as no parent.
        TemplateCellElement parent = cr == null ? null : elementCase.getTemplateCellElement(cr.column, cr.row);
        // The parent block is computed first, recursively; its result cells become this cell's
        // parents, e.g. 3 groups give 3 entries.
        return parent == null ? new BoxCell[]{null} : allCells(computeBlock(parent));
    }

    private static BoxCell[] allCells(BoxBlock block) {
        List<BoxCell> cells = new ArrayList<BoxCell>();
        for (int i = 0; i < block.boxElements.length; i++) {
            BoxCell[] result = block.boxElements[i].getResultBoxCE();
            // An element whose results are null adds nothing.
            for (int j = 0; result != null && j < result.length; j++) {
                cells.add(result[j]);
            }
        }
        return cells.toArray(new BoxCell[cells.size()]);
    }

    /**
     * 这个父元素及它的各级父格, 按模板格位置
     */
    private static Map<ColumnRow, BoxCell> ancestors(ParentElement pe) {
        // Walks left and up parent links depth-first; elements that are not BoxCells, such as a
        // box element passed in, are followed but not recorded, and a template position reached
        // twice keeps the cell visited last.
        Map<ColumnRow, BoxCell> map = new HashMap<ColumnRow, BoxCell>();
        List<ParentElement> todo = new ArrayList<ParentElement>();
        todo.add(pe);
        while (!todo.isEmpty()) {
            ParentElement p = todo.remove(todo.size() - 1);
            if (p == null) {
                continue;
            }
            if (p instanceof BoxCell) {
                map.put(p.getColumnRowFrom(), (BoxCell) p);
            }
            todo.add(p.getLeftPE());
            todo.add(p.getUpPE());
        }
        return map;
    }

    /**
     * 两组父格在同一模板格上取的是同一个结果格
     */
    private static boolean agree(Map<ColumnRow, BoxCell> a, Map<ColumnRow, BoxCell> b) {
        for (Iterator<Map.Entry<ColumnRow, BoxCell>> it = a.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ColumnRow, BoxCell> entry = it.next();
            BoxCell other = b.get(entry.getKey());
            // Keys present on only one side never conflict, so empty or disjoint maps agree; the
            // maps disagree only when one template position holds two different result cells,
            // compared by identity.
            if (other != null && other != entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 数据列: 只取各级同数据集父格来源行里的记录, 分组时相同的值一格, 列表时一条一格; 没有记录时一个空格
     */
    BoxCell[] createResultBoxCE(BoxElement be, DSColumn column) {
        // The model comes from __us_name2ResultSet for the column's data set name.
        DataModel model = __us_name2ResultSet(column.getDSName());
        int index = column.getColumn().getColumnIndex(model, calculator);
        // LIST mode gives each kept row its own group; otherwise rows with equal values share a
        // group, in first-seen order.
        boolean list = column.getGrouper() instanceof FunctionGrouper
                && ((FunctionGrouper) column.getGrouper()).getDivideMode() == FunctionGrouper.LIST;
        Map<Object, IntList> groups = new LinkedHashMap<Object, IntList>();
        // A missing column is logged and leaves groups empty, which gives the single empty cell
        // below.
        if (index < 0) {
            FRContext.getLogger().error("no column " + column.getColumn() + " in " + column.getDSName());
        } else {
            int[] rows = sourceRows(be, column.getDSName(), model);
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(model, rows[i], index);
                // E.g. values a, b, a in rows 4, 5, 7 group as a to {4,7} and b to {5}; in LIST
                // mode as 0 to {4}, 1 to {5}, 2 to {7}.
                Object key = list ? Integer.valueOf(i) : value;
                IntList group = groups.get(key);
                if (group == null) {
                    group = new IntList(1);
                    groups.put(key, group);
                }
                group.add(rows[i]);
            }
        }
        if (groups.isEmpty()) {
            // With no rows or no column, the template cell still gets one result cell, with no
            // rows and a null value.
            return new BoxCell[]{factory.createBoxCEExtend(new int[0], null, be)};
        }
        BoxCell[] cells = new BoxCell[groups.size()];
        int i = 0;
        for (Iterator<IntList> it = groups.values().iterator(); it.hasNext(); i++) {
            IntList group = it.next();
            int[] rows = new int[group.size()];
            for (int k = 0; k < rows.length; k++) {
                rows[k] = group.get(k);
            }
            // Each group's value is read from its first row; in LIST mode each group holds exactly
            // one row.
            cells[i] = factory.createBoxCEExtend(rows, valueAt(model, rows[0], index), be);
        }
        return cells;
    }

    /**
     * Starts from every row of the model and intersects it with the rows of each ancestor that is
     * an expanded data column on the same data set; ancestors on other data sets or holding
     * formulas do not filter. E.g. 10 rows and one such parent holding {2,5,9} give {2,5,9}.
     */
    private int[] sourceRows(BoxElement be, String dsName, DataModel model) {
        int count;
        try {
            count = model.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A failing row count is logged and treated as zero rows.
            count = 0;
        }
        boolean[] keep = new boolean[count];
        java.util.Arrays.fill(keep, true);
        // Left and up ancestors are merged; where both hold the same template position, the up
        // side's cell is kept.
        Map<ColumnRow, BoxCell> parents = new HashMap<ColumnRow, BoxCell>(ancestors(be.getLeftPE()));
        parents.putAll(ancestors(be.getUpPE()));
        for (Iterator<BoxCell> it = parents.values().iterator(); it.hasNext(); ) {
            BoxCell parent = it.next();
            Object formula = parent.getBoxValueFormula();
            if (parent instanceof ExtendedBoxCE && formula instanceof DSColumn
                    && ComparatorUtils.equals(((DSColumn) formula).getDSName(), dsName)) {
                boolean[] inParent = new boolean[count];
                int[] rows = ((ExtendedBoxCE) parent).getRows();
                for (int i = 0; rows != null && i < rows.length; i++) {
                    // Parent rows at or beyond the model's count are ignored.
                    if (rows[i] < count) {
                        inParent[rows[i]] = true;
                    }
                }
                for (int i = 0; i < count; i++) {
                    keep[i] = keep[i] && inParent[i];
                }
            }
        }
        IntList result = new IntList(count);
        for (int i = 0; i < count; i++) {
            if (keep[i]) {
                result.add(i);
            }
        }
        return toArray(result);
    }

    private static int[] toArray(IntList list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private static Object valueAt(DataModel model, int row, int column) {
        try {
            return model.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sub reports and charts do not expand: each box element gets exactly one result cell.
     */
    BoxCell[] createResultBoxCE(BoxElement be, SubReport subReport) {
        return new BoxCell[]{factory.createBoxCE(subReport, be)};
    }

    BoxCell[] createResultBoxCE(BoxElement be, BaseChartCollection chart) {
        return new BoxCell[]{factory.createBoxCE(chart, be)};
    }

    /**
     * 公式在这个盒子元素下算; 算错时记日志, 格子为空
     */
    BoxCell[] createResultBoxCE(BoxElement be, Object value) {
        // Values that are not formulas become the cell value unchanged.
        if (value instanceof Formula) {
            // Evaluation runs with the calculator's current position set to this element's
            // position.
            calculator.setCurrentColumnRow(be.getColumnRowFrom());
            try {
                value = calculator.evalValue(((Formula) value).getContent());
            } catch (UtilEvalError e) {
                // The error is logged with the position and the formula text, and the cell is
                // still created, holding null.
                FRContext.getLogger().error(be.getColumnRowFrom() + " " + ((Formula) value).getContent() + ": " + e.getMessage());
                value = null;
            }
        }
        return new BoxCell[]{factory.createBoxCE(value, be)};
    }

    /**
     * 模板格扩展出的结果格里, 与正在算的盒子元素同一父格的那些; 没有这个模板格时为null
     */
    public BoxCell[] resolveCells(ColumnRow cr) {
        // Gives null when there is no element case or when the position holds no template cell.
        TemplateCellElement ce = elementCase == null ? null : elementCase.getTemplateCellElement(cr.column, cr.row);
        if (ce == null) {
            return null;
        }
        // Computing here may recurse into computeBlock, so a referenced cell is built before its
        // results are read.
        BoxCell[] cells = allCells(computeBlock(ce));
        // With an empty stack, every result agrees with the empty map and all are returned;
        // otherwise e.g. a formula evaluated under A1's result p that reads B2, expanded under A1,
        // gets only the B2 results under p.
        Map<ColumnRow, BoxCell> current = stack.isEmpty() ? new HashMap<ColumnRow, BoxCell>() : ancestors((BoxElement) stack.getLast());
        List<BoxCell> related = new ArrayList<BoxCell>();
        for (int i = 0; i < cells.length; i++) {
            if (agree(current, ancestors(cells[i]))) {
                related.add(cells[i]);
            }
        }
        return related.toArray(new BoxCell[related.size()]);
    }

    /**
     * 区域里各模板格的相关结果格
     */
    public Object resolveRange(ColumnRowRange range) {
        // Template cells are visited in the iterator's order, each adding its related results;
        // nothing found gives null rather than an empty array.
        List<BoxCell> cells = new ArrayList<BoxCell>();
        for (Iterator it = elementCase == null ? Collections.EMPTY_LIST.iterator() : elementCase.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            if (range.contains(ColumnRow.valueOf(ce.getColumn(), ce.getRow()))) {
                Collections.addAll(cells, resolveCells(ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
            }
        }
        return cells.isEmpty() ? null : cells.toArray(new BoxCell[cells.size()]);
    }

    /**
     * A2[3]: 相关结果格里的第3个
     */
    public Object resolveAddress(CRAddress address) {
        BoxCell[] cells = resolveCells(address.getColumnRow());
        // An index of 0 or less, or one past the number of related cells, gives null; e.g. 2
        // related cells and [3] give null.
        int index = address.getIndex() - 1;
        return cells == null || index < 0 || index >= cells.length ? null : cells[index];
    }

    /**
     * Returns every row of the named column in row order, with no parent filtering; an unknown
     * column gives null, and read errors are logged and give null.
     */
    public Object resolveDSColumn(String dsName, String columnName) {
        DataModel model = __us_name2ResultSet(dsName);
        try {
            int index = model.getColumnIndex(columnName);
            if (index < 0) {
                return null;
            }
            Object[] values = new Object[model.getRowCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = model.getValueAt(i, index);
            }
            return values;
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * $A1的值: 一个相关格时为它的值, 多个时为值的数组
     */
    public Object resolveCellValue(ColumnRow cr, CalculatorProvider calculator) {
        // A null position, a position with no template cell, or no related results all give null.
        BoxCell[] cells = cr == null ? null : resolveCells(cr);
        if (cells == null || cells.length == 0) {
            return null;
        }
        Object[] values = new Object[cells.length];
        for (int i = 0; i < cells.length; i++) {
            values[i] = cells[i].getValue();
        }
        return values.length == 1 ? values[0] : values;
    }

    /**
     * 别的sheet或块(name)里atom处的值: 按结果格来自的模板位置找. 调度里没有这个名字, 或它还没有结果
     * (看不到, 或与这里互相引用而还在算) 时为null
     */
    public Object resolveInterval(DependencyScheduler scheduler, Atom atom, String name) {
        // An unknown name, or a context without this scheduler, is logged and gives null.
        int index = scheduler == null ? -1 : scheduler.indexOfName(name);
        if (index < 0) {
            FRContext.getLogger().error("UnResolvedVariable " + name + ":" + atom);
            return null;
        }
        ResultElementCase result = scheduler.getResultElementCase(index);
        if (result == null) {
            return null;
        }
        List<Object> values = new ArrayList<Object>();
        for (Iterator it = result.cellIterator(); it.hasNext(); ) {
            Object cell = it.next();
            // Collects, in the result's iterator order, the values of BoxCells whose template
            // origin the atom covers; cells of other types are skipped.
            if (cell instanceof BoxCell && covers(atom, ((BoxCell) cell).getColumnRowFrom())) {
                values.add(((BoxCell) cell).getValue());
            }
        }
        if (atom instanceof CRAddress) {
            // An address takes its 1-based entry from the collected values, e.g. A1[2] over x, y,
            // z gives y.
            int i = ((CRAddress) atom).getIndex() - 1;
            return i >= 0 && i < values.size() ? values.get(i) : null;
        }
        // Otherwise no match gives null, one match its bare value and several an Object[].
        return values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values.toArray();
    }

    private static boolean covers(Atom atom, ColumnRow cr) {
        if (atom instanceof ColumnRowRange) {
            return ((ColumnRowRange) atom).contains(cr);
        }
        if (atom instanceof CRAddress) {
            return ((CRAddress) atom).getColumnRow().equals(cr);
        }
        // Any other atom matches only if it equals the position itself.
        return cr.equals(atom);
    }

    /**
     * 数据集函数, 现在有ds.select(列): 这一列所有的值
     */
    public class DatasetFunctionResolver {

        public Object resolveDatasetFunction(DatasetFunctionCall call) {
            // Only select with exactly one argument is handled, and the argument is the column
            // name, e.g. ds1.select(name) gives every name value of ds1; anything else is logged
            // and gives null.
            if ("select".equalsIgnoreCase(call.getFnName()) && call.getArguments().length == 1) {
                return resolveDSColumn(call.getDsName(), call.getArguments()[0]);
            }
            FRContext.getLogger().error("unsupported data set function " + call);
            return null;
        }
    }

    /**
     * 在一组序号里找一个序号的位置
     */
    public static class Indexer {

        /**
         * Linear scan returning the index of the first match, or -1 when the value is absent or
         * the array is empty.
         */
        public int indexOf(int value, int[] array) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * 一个方向上的排位: 纵向时每个模板行是一段, 段里向下扩展的结果格按左父连成树, 每个叶子一行, 父格跨它所有叶子的行;
     * 其余格子跟着它左父链上同一段的扩展格; 左父在别的段时一个结果格一行, 没有左父时跨整段. 横向同理 (列, 向右扩展, 上父).
     */
    private class Layout {
        private List<TemplateCellElement> cells;
        private boolean vertical;
        /**
         * Holds {start, size, template line} for each laid-out expanding cell; start is relative
         * to its segment until place adds the offsets.
         */
        private Map<BoxCell, int[]> places = new HashMap<BoxCell, int[]>();
        /**
         * Index within its segment of a non-expanding result whose parent has no anchor on its
         * line.
         */
        private Map<BoxCell, Integer> stacked = new HashMap<BoxCell, Integer>();

        Layout(List<TemplateCellElement> cells, boolean vertical) {
            this.cells = cells;
            this.vertical = vertical;
        }

        private int line(CellElement ce) {
            return vertical ? ce.getRow() : ce.getColumn();
        }

        private int span(CellElement ce) {
            // Spans below 1 count as 1, so every template cell covers at least one line.
            return Math.max(vertical ? ce.getRowSpan() : ce.getColumnSpan(), 1);
        }

        private boolean expands(TemplateCellElement ce) {
            CellExpandAttr attr = ce.getCellExpandAttr();
            return attr != null && attr.getDirection() == (vertical ? CellExpandAttr.TOP_TO_BOTTOM : CellExpandAttr.LEFT_TO_RIGHT);
        }

        private BoxCell parent(BoxCell cell) {
            ParentElement pe = vertical ? cell.getLeftPE() : cell.getUpPE();
            return pe instanceof BoxCell ? (BoxCell) pe : null;
        }

        /**
         * Climbs from the given cell itself through parent links and returns the first cell whose
         * template is on this line and expands in this direction, or null when no cell in the
         * chain qualifies.
         */
        private BoxCell anchor(BoxCell cell, int line) {
            for (BoxCell c = cell; c != null; c = parent(c)) {
                TemplateCellElement ce = c.getBeFrom().get_ce_from();
                if (line(ce) == line && expands(ce)) {
                    return c;
                }
            }
            return null;
        }

        /**
         * 返回各模板行(列)在结果里开始的位置, 最后一个为结果的行(列)数
         */
        int[] place() {
            int lines = 0;
            for (int i = 0; i < cells.size(); i++) {
                lines = Math.max(lines, line(cells.get(i)) + span(cells.get(i)));
            }
            // offsets[k] is where template line k starts in the result, and offsets[lines] is the
            // total.
            int[] offsets = new int[lines + 1];
            Map<BoxCell, List<BoxCell>> children = new HashMap<BoxCell, List<BoxCell>>();
            for (int line = 0; line < lines; line++) {
                Map<TemplateCellElement, Integer> used = new HashMap<TemplateCellElement, Integer>();
                // A line with no cells still takes one result line.
                int height = 1;
                List<BoxCell> roots = new ArrayList<BoxCell>();
                for (int i = 0; i < cells.size(); i++) {
                    if (line(cells.get(i)) != line || !expands(cells.get(i))) {
                        continue;
                    }
                    BoxCell[] nodes = allCells(blocks.get(cells.get(i)));
                    for (int j = 0; j < nodes.length; j++) {
                        // Starts from the parent so a node never anchors to itself; a node with no
                        // expanding ancestor on this line becomes a root.
                        BoxCell up = anchor(parent(nodes[j]), line);
                        if (up == null) {
                            roots.add(nodes[j]);
                        } else {
                            if (!children.containsKey(up)) {
                                children.put(up, new ArrayList<BoxCell>());
                            }
                            children.get(up).add(nodes[j]);
                        }
                    }
                }
                for (int i = 0; i < roots.size(); i++) {
                    TemplateCellElement ce = roots.get(i).getBeFrom().get_ce_from();
                    // Roots from the same template cell follow one another, while roots from
                    // different template cells each start at 0 and share lines.
                    int start = used.containsKey(ce) ? used.get(ce).intValue() : 0;
                    // E.g. a root with 2 children, each with 3 leaves, spans 6 lines, and each
                    // child spans 3.
                    int end = start + lay(roots.get(i), start, children);
                    used.put(ce, Integer.valueOf(end));
                    height = Math.max(height, end);
                }
                for (int i = 0; i < cells.size(); i++) {
                    if (line(cells.get(i)) == line && !expands(cells.get(i))) {
                        // Stacked results of non-expanding cells can make the segment taller.
                        height = Math.max(height, stack(allCells(blocks.get(cells.get(i))), line));
                    }
                }
                // E.g. line heights 1, 6, 1 give offsets 0, 1, 7, 8.
                offsets[line + 1] = offsets[line] + height;
            }
            for (Iterator<int[]> it = places.values().iterator(); it.hasNext(); ) {
                int[] place = it.next();
                // Turns each segment-relative start into an absolute one, using the template line
                // that lay recorded in place[2].
                place[0] += offsets[place[2]];
            }
            for (int i = 0; i < cells.size(); i++) {
                TemplateCellElement ce = cells.get(i);
                BoxCell[] resultCells = allCells(blocks.get(ce));
                for (int j = 0; j < resultCells.length; j++) {
                    int[] place = places.get(resultCells[j]);
                    // A stacked result takes one line at its index below its segment start.
                    if (place == null && stacked.containsKey(resultCells[j])) {
                        place = new int[]{offsets[line(ce)] + stacked.get(resultCells[j]).intValue(), 1};
                    } else if (place == null) {
                        BoxCell up = anchor(parent(resultCells[j]), line(ce));
                        place = up != null ? places.get(up) : new int[]{offsets[line(ce)],
                                offsets[line(ce) + span(ce)] - offsets[line(ce)]};
                    }
                    // The cast requires each result cell to be a BoxCellElement.
                    BoxCellElement cell = (BoxCellElement) resultCells[j];
                    if (vertical) {
                        cell.setRow(place[0]);
                        cell.setRowSpan(place[1]);
                    } else {
                        cell.setColumn(place[0]);
                        cell.setColumnSpan(place[1]);
                    }
                }
            }
            return offsets;
        }

        /**
         * 父格在别的段的结果格依次各占一格; 返回占的格数
         */
        private int stack(BoxCell[] resultCells, int line) {
            int count = 0;
            for (int j = 0; j < resultCells.length; j++) {
                // Counts only results that have a parent with no anchor on this line; results
                // without a parent instead span the whole segment.
                if (parent(resultCells[j]) != null && anchor(parent(resultCells[j]), line) == null) {
                    stacked.put(resultCells[j], Integer.valueOf(count++));
                }
            }
            return count;
        }

        /**
         * 叶子占一格, 父格跨所有叶子; 返回占的格数
         */
        private int lay(BoxCell node, int start, Map<BoxCell, List<BoxCell>> children) {
            // Children are laid out first at consecutive starts, and a node with none counts as
            // one leaf; the recursion goes as deep as the parent chains.
            List<BoxCell> kids = children.get(node);
            int size = 0;
            for (int i = 0; kids != null && i < kids.size(); i++) {
                size += lay(kids.get(i), start + size, children);
            }
            size = Math.max(size, 1);
            places.put(node, new int[]{start, size, line(node.getBeFrom().get_ce_from())});
            return size;
        }
    }
}
