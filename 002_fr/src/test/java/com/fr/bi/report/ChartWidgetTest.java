package com.fr.bi.report;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.poly.ResultChartBlock;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ChartWidgetTest extends BIWidgetTestBase {

    @Test
    public void aMultiTargetChartBlockHasTheCategoriesAndOneSeriesPerTarget() throws Exception {
        String json = "{\"name\":\"c\",\"type\":2,\"xDimensions\":[" + SumaryTableWidgetTest.city("") + "],\"targets\":[" + SumaryTableWidgetTest.target("Sum", "sum") + ","
                + SumaryTableWidgetTest.target("Max", "max") + "," + SumaryTableWidgetTest.target("Min", "min") + "],\"groups_of_dimensions\":[[\"City\"]],"
                + "\"groups_of_targets\":[[\"Sum\",\"Max\"]],\"style\":{\"series_position\":1}}";
        ResultChartBlock block = (ResultChartBlock) computeBlock(widget(json));
        BaseChartPainter painter = block.getChartPainter();
        assertEquals(Arrays.asList("Sum", "Max"), Arrays.asList(painter.getSeriesNames()));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < painter.getCategories().length; i++) {
            rows.add(painter.getCategories()[i] + "," + format(painter.getSeriesValues()[0][i]) + "," + format(painter.getSeriesValues()[1][i]));
        }
        assertEquals(query("select c.CITY, sum(o.AMOUNT), max(o.AMOUNT) from ORDERS o join CUSTOMER c on o.CUSTOMER_ID = c.ID group by c.CITY order by c.CITY"), rows);
        assertEquals("c", block.getBlockName());
    }
}
