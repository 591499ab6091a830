// Stand-in for the host's chart definition: a chart type, a category formula and one formula per series; no painting.
package com.fr.base.chart;

import com.fr.base.FRContext;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.List;

public class BaseChartCollection implements Cloneable {

    private String chartType;
    private String categoryFormula;
    private String[] seriesNames;
    private String[] seriesFormulas;
    private Object[] categories;
    private Object[][] seriesValues;

    public BaseChartCollection(String chartType, String categoryFormula, String[] seriesNames, String[] seriesFormulas) {
        this.chartType = chartType;
        this.categoryFormula = categoryFormula;
        this.seriesNames = seriesNames;
        this.seriesFormulas = seriesFormulas;
    }

    /**
     * 算出分类和各系列的值
     */
    public void dealFormula(Calculator calculator) {
        categories = values(calculator, categoryFormula);
        seriesValues = new Object[seriesFormulas.length][];
        for (int i = 0; i < seriesFormulas.length; i++) {
            seriesValues[i] = values(calculator, seriesFormulas[i]);
        }
    }

    /**
     * 公式里引用的别的块, 要先算它们
     */
    public List buidExecuteSequenceList(Calculator calculator) {
        List list = new ArrayList();
        List<String> formulas = new ArrayList<String>();
        formulas.add(categoryFormula);
        for (int i = 0; i < seriesFormulas.length; i++) {
            formulas.add(seriesFormulas[i]);
        }
        for (int i = 0; i < formulas.size(); i++) {
            try {
                calculator.parse(formulas.get(i)).trav4HuntBIL(list);
            } catch (ANTLRException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return list;
    }

    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        dealFormula(calculator);
        return new BaseChartPainter(chartType, width, height, categories, seriesNames, seriesValues);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private static Object[] values(Calculator calculator, String formula) {
        try {
            Object value = calculator.evalValue(formula);
            return value instanceof Object[] ? (Object[]) value : new Object[]{value};
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("chart formula " + formula + ": " + e.getMessage(), e);
            return new Object[0];
        }
    }

    /**
     * 类型, 算过公式后还有分类和各系列的值
     */
    public String toString() {
        return chartType + (categories == null ? "" : " " + java.util.Arrays.asList(categories) + " " + java.util.Arrays.deepToString(seriesValues));
    }

    public int getChartCount() {
        return 0;
    }

    /**
     * 公式图表没有单独的图表对象
     */
    public com.fr.chart.chartattr.Chart getChartWithIndex(int index) {
        return null;
    }
}
