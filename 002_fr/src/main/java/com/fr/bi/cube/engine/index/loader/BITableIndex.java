/*
 * Defines a serializable index over one table: it maps field names to column positions, returns
 * cell values by row and column, and reports row count, table version and per-column group counts.
 * It also builds GroupValueIndex row sets from values, number groups or formula filters, some
 * through a BITableRelation array, and the MAX, MIN, SUM and distinct-count methods then aggregate
 * a column over those row sets.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.filter.FormulaFilter;

import java.io.Serializable;
import java.util.Map;

public interface BITableIndex extends Serializable {

    public boolean[] hasNoIndex();

    public long getRowCount();

    /**
     * 数据的修改版本
     *
     * @return 修改版本
     */
    public int getTableVersion();

    /**
     * 每个字段分组的数量
     *
     * @return 分组的数量
     */
    public int[] getGroupCount();

    /**
     * 根据这个字段名找到字段在这一行里的列数
     *
     * @param fieldName 字段名
     * @return 列数
     */
    public int getColumnIndex(String fieldName);

    /**
     * 根据行数和列数找到对应的字段值
     *
     * @param i 行数
     * @param j 列数
     * @return 字段值
     */
    public Object getRow(int i, int j);

    /**
     * 根据行数和列数找到对应的字段值
     *
     * @param i       行数
     * @param columns 列数
     * @return 字段值
     */
    public Object[] getRow(int i, int[] columns);

    /**
     * 查看这个表里有没有这个字段
     *
     * @param fieldName 字段名
     * @return boolean
     */
    public boolean contains(String fieldName);

    public GroupValueIndex[] getIndices(BITableRelation[] relations, int columnIndex, Object[] ob);

    public GroupValueIndex[] getIndices(int columnIndex, Object[] ob);

    /**
     * Each of these aggregates reads column col only over the rows the given GroupValueIndex
     * selects, and returns a double even for the distinct count.
     */
    public double getMAXValue(GroupValueIndex gvi, int col);

    public double getMINValue(GroupValueIndex gvi, int col);

    public double getSUMValue(GroupValueIndex gvi, int col);

    public double getDistinctCountValue(GroupValueIndex gvi, int col);

    public Object loadGroup(BITableRelation[] strings, int i);

    public BIDataColumn[] getColumn();

    /**
     * Takes one NumberGroup.GroupInfo and yields one row set, while createGroupedMap takes an
     * array of them and returns the results keyed by String.
     */
    public GroupValueIndex createGroupedIndex(BITableRelation[] strings, int col, NumberGroup.GroupInfo gi);

    public GroupValueIndex getNumberNullIndex(BITableRelation[] strings, int col);

    public Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] strings, int col, NumberGroup.GroupInfo[] groupInfo, int groupType);

    public void release();

    public GroupValueIndex getFormulaFilterIndex(FormulaFilter filter);
}
