/*
 * Builds a paged grid of cells for a detail table: one header row of view-column names, then one
 * row per record of the target table that passes the parent widget's drill or filter.
 * createCellElement looks up the session, gets the row index from createDetailViewGvi, works out
 * which slice of positions belongs to the requested page, and records in the session whether a
 * later page exists. For each view column it finds the matching detail target and groups columns
 * by their relation path from the target table, building one row connection per distinct path with
 * creatDirectTableConnection. It then walks the index, mapping each row through those connections
 * to fill that page's cells, indexed [column][row].
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.sumary.BIEngineExecutor;
import com.fr.bi.cube.engine.report.sumary.CubeExecutor;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.cube.engine.store.filter.FilterTargetForDrill;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.data.detailtarget.EmptyDetailDimension;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BISumaryWidget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.BIWidget;
import com.fr.web.core.SessionDealWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 明细表的计算
 * 首先根据明细表所拥有的切片计算出数据来，然后根据这个数据计算视图的值，计算的时候根据明细表的View栏位的字段来计算
 */
public class DetailExecutor implements BIEngineExecutor {

    /**
     * Rows per page when page is 1 or more; a page below 1 makes a single page as large as the
     * whole result.
     */
    public static final int PAGE_SIZE = 100;
    private int page = 1;
    private BITableKey target;
    private BIDetailTarget[] otherDimension;
    private String[] viewDimension = new String[0];
    private String sessionID;
    private String widgetName;
    private String parentWidget;

    public DetailExecutor(String widgetName, BITableKey target, BIDetailTarget[] otherDimension, String[] viewDimension, String parentWidget, int page, String sessionID) {
        this.target = target;
        this.widgetName = widgetName;
        this.otherDimension = otherDimension;
        this.viewDimension = viewDimension;
        this.parentWidget = parentWidget;
        this.sessionID = sessionID;
        this.page = page;
    }

    @Override
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        // Without session info there is nothing to read, so a grid with one empty column is
        // returned.
        final BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            return new CBCell[][]{new CBCell[0]};
        }
        GroupValueIndex gvi = createDetailViewGvi(info, parentWidget, target, info.getBIReport());
        // A null index counts as zero rows.
        final long totalCount = gvi == null ? 0 : gvi.get1PostionCount();
        int pageSize = PAGE_SIZE;
        // 页码小于1时一页显示全部
        if (page < 1) {
            page = 1;
            pageSize = (int) Math.max(totalCount, 1);
        }
        // Ceiling division: 250 rows at 100 per page gives (249 / 100) + 1 = 3 pages, and 0 rows
        // gives 0 + 1 = 1 page, because -1 / 100 truncates to 0.
        int pageCount = ((int) ((totalCount - 1) / pageSize)) + 1;
        // The next-page flag is recorded before the out-of-range check, so a page past the end
        // still stores false.
        info.setWidgetHasNextPage(widgetName, page < pageCount);
        if (page > pageCount) {
            return new CBCell[][]{new CBCell[0]};
        }
        page = Math.min(page, pageCount);
        // With no view columns there is nothing to show, so a grid with one empty column comes
        // back.
        if (totalCount < 0 || viewDimension.length == 0) {
            return new CBCell[][]{new CBCell[0]};
        }
        // Only the last page can be short: with 250 rows, page 3 gets 250 - 200 = 50 rows at
        // positions 200 to 249, and page 1 gets 100 rows at positions 0 to 99. The grid has one
        // extra row for the headers.
        final int rowLimit = page == pageCount ? (int) totalCount - pageSize * (page - 1) : pageSize;
        final int start_count = (page - 1) * pageSize;
        final int end_count = start_count + rowLimit;
        CBCell[][] cell = new CBCell[this.viewDimension.length][rowLimit + 1];

        // Row 0 of each column holds its view name as a header cell, wrapped in a box element
        // named after that column.
        for (int i = 0; i < this.viewDimension.length; i++) {
            CBCell c = new CBCell(viewDimension[i]);
            c.setColumn(i);
            c.setRow(0);
            c.setRowSpan(1);
            c.setColumnSpan(1);
            c.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(c.getValue() instanceof Number));
            c.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List<Object> valueList = new ArrayList<Object>();
            valueList.add(c);
            CBBoxElement elm = new CBBoxElement(valueList);
            elm.setName(viewDimension[i]);
            c.setBoxElement(elm);
            cell[c.getColumn()][c.getRow()] = c;
        }

        final int viewLength = this.viewDimension.length;
        final ColumnKey[] ck = new ColumnKey[viewLength];
        final BIDetailTarget[] dimensions = new BIDetailTarget[viewLength];
        // Maps each distinct relation path, keyed by RelationKey, to one ConnectionRowGetter, so
        // columns reached through the same chain of relations share it.
        final Map rowMap = new HashMap();
        //主表到转接表生成Indexcoonection
        for (int i = 0; i < viewLength; i++) {
            // A view name with no matching target becomes an EmptyDetailDimension, so every column
            // gets a dimension and a key.
            dimensions[i] = CubeUtils.getTargetByName(viewDimension[i], otherDimension);
            if (dimensions[i] == null) {
                dimensions[i] = new EmptyDetailDimension(viewDimension[i]);
            }
            ck[i] = dimensions[i].createSumaryKey();
            final BITableRelation[] relationList = ck[i].getRelationList(target);
            RelationKey key = new RelationKey(relationList);
            if (rowMap.get(key) == null) {
                rowMap.put(key, new ConnectionRowGetter(creatDirectTableConnection(relationList)));
            }
        }
        // With no index only the header row is filled; rowLimit is 0 here because a null index
        // counts as zero rows.
        if (gvi == null) {
            return cell;
        }

        gvi.BrokenableTraversal(new BrokenTraversalAction() {

            // rowcount is the zero-based position of the current row in the walk; currentCount is
            // how many rows of this page are written so far, which puts the next one at grid row
            // currentCount + 1.
            int currentCount = 0;
            int rowcount = -1;

            public boolean actionPerformed(int row) {
                rowcount++;
                // Positions before the page are skipped, and from end_count on the action returns
                // true without writing, so at most rowLimit rows are filled.
                if (rowcount < start_count) {
                    return false;
                }
                if (rowcount >= end_count) return true;
                // Each relation path is resolved once per row, giving the connected row number for
                // that path, and every column on that path reads from it.
                Map relationRowMap = new HashMap();
                Iterator it = rowMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    ConnectionRowGetter getter = (ConnectionRowGetter) entry.getValue();
                    relationRowMap.put(entry.getKey(), new Integer(getter.getConnectedRow(row)));
                }
                for (int j = 0; j < viewLength; j++) {
                    // A new RelationKey over an equal relation array finds the entry stored above,
                    // because equality compares the arrays element by element and the owning
                    // executor.
                    Integer r = (Integer) relationRowMap.get(new RelationKey(ck[j].getRelationList(target)));
                    Object value = dimensions[j].createDetailValue(ck[j], r);
                    // A null value is shown as "--".
                    CBCell c = new CBCell(value == null ? "--" : value);
                    c.setRow(currentCount + 1);
                    c.setColumn(j);
                    c.setRowSpan(1);
                    c.setColumnSpan(1);
                    c.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    List<Object> valueList = new ArrayList<Object>();
                    valueList.add(c);
                    CBBoxElement elm = new CBBoxElement(valueList);
                    BIDetailTarget target = dimensions[j];
                    // Targets with their own style get the number style for the value, then their
                    // TargetStyle applied over it, and only they name the box element; other
                    // columns use the dimension style as the headers do.
                    if (target instanceof BIStyleTarget) {
                        c.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                        BIStyleTarget styleTarget = (BIStyleTarget) target;
                        elm.setName(styleTarget.getName());
                        TargetStyle style = styleTarget.getStyle();
                        if (style != null) {
                            style.changeCellStyle(c);
                        }
                    } else {
                        c.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle(c.getValue() instanceof Number));
                    }
                    elm.setType(2);
                    c.setBoxElement(elm);
                    cell[c.getColumn()][c.getRow()] = c;
                }
                currentCount++;
                return false;
            }
        });
        return cell;
    }

    /**
     * Creates one connection per relation, walking the array from last to first and handing each
     * newly built connection to the previous one through setNext. It then follows getLast from the
     * first relation's connection until none is left and returns that one; an empty array gives
     * null.
     */
    public static DirectTableConnection creatDirectTableConnection(BITableRelation[] relation) {
        DirectTableConnection connection = null;
        for (int i = relation.length; i > 0; i--) {
            DirectTableConnection c = createConnection(relation[i - 1]);
            if (connection != null) {
                connection.setNext(c);
            }
            connection = c;
        }
        while (connection != null && connection.getLast() != null) {
            connection = connection.getLast();
        }
        return connection;
    }

    private static DirectTableConnection createConnection(BITableRelation r) {
        // Each connection joins the foreign-key field to the primary-key field, with the field
        // index loaded for each side.
        BITableRelation.BITableField primaryField = r.getPrimaryKey();
        BITableRelation.BITableField foreignField = r.getForeignKey();
        return new DirectTableConnection(foreignField, CubeIndexLoader.getInstance().getFieldIndex(foreignField), primaryField, CubeIndexLoader.getInstance().getFieldIndex(primaryField));
    }

    /**
     * 根据父组件的钻取或过滤条件计算明细表的索引
     */
    private GroupValueIndex createDetailViewGvi(BIDesignSessionIDInfo info, String rootWidgetName, BITableKey fatherTarget, BIReport report) {

        // The target table's row count sizes every all-rows index returned here.
        BITableIndex fatherIndex = CubeIndexLoader.getInstance().getTableIndex(fatherTarget);
        // With no parent widget, or a parent that is not a summary widget, all rows of the target
        // table are shown.
        if (rootWidgetName == null) {
            return LargeGroupValueIndex.createAllShowIndex(fatherIndex.getRowCount());
        }

        BIWidget widget = report.getWidgetByName(rootWidgetName);
        if (!(widget instanceof BISumaryWidget)) {
            return LargeGroupValueIndex.createAllShowIndex(fatherIndex.getRowCount());
        }
        BISumaryWidget sumary = (BISumaryWidget) widget;
        // The parent's current drill value decides the filter: a drill on a named target filters
        // by that target when it is a dimension target, and falls back to all rows when that
        // filter is null or the target is another kind.
        FilterDimensionForDrill filterValue = info.getBindWidgetValue(sumary.getWidgetName());
        GroupValueIndex gvi;
        Object value = null;
        if (filterValue instanceof FilterTargetForDrill) {
            BISumaryTarget target = CubeUtils.getTargetByName(((FilterTargetForDrill) filterValue).getTargetName(), sumary.getTargets());
            if (target instanceof BIDimensionTarget) {
                gvi = CubeIndexLoader.getInstance().createFilterIndexCK(info, sumary.getDimensions(), (BIDimensionTarget) target, target.createSumaryKey(), new BITargetBind(rootWidgetName, target.getName()), sessionID);
                if (gvi == null) {
                    gvi = LargeGroupValueIndex.createAllShowIndex(fatherIndex.getRowCount());
                }
            } else {
                gvi = LargeGroupValueIndex.createAllShowIndex(fatherIndex.getRowCount());
            }
            return gvi;


        } else {
            // Any other drill value, null included, filters by the parent's dimensions on the
            // target table; a null result here is treated by createCellElement as zero rows.
            return CubeIndexLoader.getInstance().createFilterIndexCKForDimension(info, sumary.getDimensions(), fatherTarget, new BITargetBind(rootWidgetName, null), sessionID);

        }

    }


    /**
     * Hash key for rowMap: two keys match when their relation arrays are equal element by element
     * and they belong to the same executor.
     */
    private class RelationKey {

        private BITableRelation[] relation;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + CubeUtils.hashCode(relation);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RelationKey other = (RelationKey) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (!Arrays.equals(relation, other.relation))
                return false;
            return true;
        }

        private RelationKey(BITableRelation[] relation) {
            this.relation = relation;
        }

        private DetailExecutor getOuterType() {
            return DetailExecutor.this;
        }

    }
}
