// Stand-in for the host's chart data of one category column and several series columns of a table data.
package com.fr.chart.chartdata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public class MoreNameCDDefinition extends TableDataDefinition {

    private ChartSummaryColumn[] chartSummaryColumn = new ChartSummaryColumn[0];
    private String categoryName;

    public void setChartSummaryColumn(ChartSummaryColumn[] chartSummaryColumn) {
        this.chartSummaryColumn = chartSummaryColumn;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String[] getSeriesNames() {
        String[] names = new String[chartSummaryColumn.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = chartSummaryColumn[i].getCustomName();
        }
        return names;
    }

    /**
     * 各分类(分类列的不同值, 按出现的先后), 没有表数据时为空
     */
    public Object[] createCategories() {
        return fold().keySet().toArray();
    }

    /**
     * [系列][分类]: 同一分类的行按系列的函数折成一个值
     */
    public Object[][] createSeriesValues() {
        Map<Object, List<Object[]>> rows = fold();
        Object[][] values = new Object[chartSummaryColumn.length][rows.size()];
        for (int s = 0; s < chartSummaryColumn.length; s++) {
            int c = 0;
            for (List<Object[]> list : rows.values()) {
                chartSummaryColumn[s].getFunction().reset();
                for (Object[] row : list) {
                    chartSummaryColumn[s].getFunction().addData(row[s]);
                }
                values[s][c++] = chartSummaryColumn[s].getFunction().getResult();
            }
        }
        return values;
    }

    private Map<Object, List<Object[]>> fold() {
        Map<Object, List<Object[]>> rows = new LinkedHashMap<Object, List<Object[]>>();
        if (getTableData() == null) {
            return rows;
        }
        try {
            DataModel model = getTableData().createDataModel(Calculator.createCalculator());
            int category = categoryName == null ? -1 : model.getColumnIndex(categoryName);
            int[] columns = new int[chartSummaryColumn.length];
            for (int s = 0; s < columns.length; s++) {
                columns[s] = model.getColumnIndex(chartSummaryColumn[s].getName());
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                Object key = category < 0 ? "" : model.getValueAt(r, category);
                List<Object[]> list = rows.get(key);
                if (list == null) {
                    list = new ArrayList<Object[]>();
                    rows.put(key, list);
                }
                Object[] row = new Object[columns.length];
                for (int s = 0; s < columns.length; s++) {
                    row[s] = columns[s] < 0 ? null : model.getValueAt(r, columns[s]);
                }
                list.add(row);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return rows;
    }
}
