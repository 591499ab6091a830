/*
 * Computes a chart widget with one city dimension and three targets, and checks its chart data
 * against SQL over the same H2 tables. The chart JSON is taken from the data-chart attribute of
 * the block's HTML and unescaped. Each category is then joined with the first two series' values
 * into rows shaped like query() output.
 */
package com.fr.bi.report;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.poly.ResultChartBlock;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ChartWidgetTest extends BIWidgetTestBase {

    @Test
    public void aMultiTargetChartBlockHasTheCategoriesAndOneSeriesPerTarget() throws Exception {
        // Only Sum and Max are in groups_of_targets, and the test expects exactly those two as
        // series, with Min left out.
        String json = "{\"name\":\"c\",\"type\":2,\"xDimensions\":[" + SumaryTableWidgetTest.city("") + "],\"targets\":[" + SumaryTableWidgetTest.target("Sum", "sum") + ","
                + SumaryTableWidgetTest.target("Max", "max") + "," + SumaryTableWidgetTest.target("Min", "min") + "],\"groups_of_dimensions\":[[\"City\"]],"
                + "\"groups_of_targets\":[[\"Sum\",\"Max\"]],\"style\":{\"series_position\":1}}";
        ResultChartBlock block = (ResultChartBlock) computeBlock(widget(json));
        // 组件的HTML里data-chart是分类和每个指标一个系列的json
        String html = block.getTag(null, null, 0, null).toHtml();
        // '.' does not match line breaks, so the replacement leaves only the attribute value when
        // the HTML is a single line; &quot; is turned back into quotes before parsing.
        JSONObject chart = new JSONObject(html.replaceAll(".*data-chart=\"([^\"]*)\".*", "$1").replace("&quot;", "\""));
        JSONArray categories = chart.getJSONArray("categories");
        JSONArray series = chart.getJSONArray("series");
        assertEquals(2, series.length());
        assertEquals("Sum", series.getJSONObject(0).getString("name"));
        assertEquals("Max", series.getJSONObject(1).getString("name"));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < categories.length(); i++) {
            // Values go through format(), so 10.0 in the chart matches 10 from SQL.
            rows.add(categories.get(i) + "," + format(series.getJSONObject(0).getJSONArray("values").get(i)) + "," + format(series.getJSONObject(1).getJSONArray("values").get(i)));
        }
        // The categories must come in the same order as ORDER BY CITY.
        assertEquals(query("select c.CITY, sum(o.AMOUNT), max(o.AMOUNT) from ORDERS o join CUSTOMER c on o.CUSTOMER_ID = c.ID group by c.CITY order by c.CITY"), rows);
        // The block takes the widget's name.
        assertEquals("c", block.getBlockName());
    }
}
