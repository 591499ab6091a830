/*
 * Covers the other widget layouts built from JSON: a table with the city on yDimensions, a cross
 * table of city by order year, a detail table, drills between widgets, string grouping, and a
 * model block that joins the results of several widgets into one workbook. It reuses the city,
 * name and target fragments of SumaryTableWidgetTest and the table constants and query helpers of
 * BIWidgetTestBase. Expected rows come either as literals or from SQL run through query. The drill
 * test shares state through the session: it builds w1, sets a drill value for it, then builds
 * widgets bound to w1.
 */
package com.fr.bi.report;

import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.report.poly.BIPolyGEModelBlock;
import com.fr.bi.report.poly.BIPolyGEModelResBlock;
import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.BIWorkBook;
import com.fr.report.poly.BIPolyWorkSheet;
import com.fr.report.poly.ResultECBlock;
import com.fr.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TableLayoutsWidgetTest extends BIWidgetTestBase {

    private static final String SUM = SumaryTableWidgetTest.target("Sum", "sum");

    private static String year() {
        // Dimension over ORDERS.ODATE with type 3 and group 1. The cross-table test shows that it
        // yields years (2022 and 2023) as column headers.
        return "{\"name\":\"Year\",\"type\":3,\"group\":1,\"statistics_element\":{" + ORDERS + ",\"field_name\":\"ODATE\"}}";
    }

    /**
     * bind is inserted after the view list, so it is either empty or a fragment with a leading
     * comma, such as a bind_target. The view names four columns, but only Id, Name and Amount have
     * dimensions, and Gone shows '--' in every row.
     */
    private static String detail(String bind) {
        return "{\"name\":\"d\",\"type\":8,\"page\":1,\"target_table\":{" + ORDERS + "},\"view\":[\"Id\",\"Name\",\"Amount\",\"Gone\"]" + bind + ",\"dimensions\":["
                + "{\"name\":\"Id\",\"statistics_element\":{" + ORDERS + ",\"field_name\":\"ID\"}},"
                + "{\"name\":\"Name\",\"statistics_element\":{" + CUSTOMER + ",\"field_name\":\"NAME\"," + RELATION + "}},"
                + "{\"name\":\"Amount\",\"statistics_element\":{" + ORDERS + ",\"field_name\":\"AMOUNT\"}}]}";
    }

    @Test
    public void horizontalTable() throws Exception {
        // With the city on yDimensions the table is turned: the cities become the header row, and
        // Sum becomes a single data row that ends in the total 30.
        String json = "{\"name\":\"h\",\"type\":0,\"yDimensions\":[" + SumaryTableWidgetTest.city("") + "],\"targets\":[" + SUM + "]}";
        List<String> sums = query("select sum(o.AMOUNT) from ORDERS o join CUSTOMER c on o.CUSTOMER_ID = c.ID group by c.CITY order by c.CITY");
        assertEquals(Arrays.asList("City,Oslo,Paris,Rome,汇总", "Sum," + sums.get(0) + "," + sums.get(1) + "," + sums.get(2) + ",30"),
                rows(compute(widget(json))));
    }

    @Test
    public void crossTableOfCityAndOrderYear() throws Exception {
        String json = "{\"name\":\"x\",\"type\":0,\"xDimensions\":[" + SumaryTableWidgetTest.city("") + "],\"yDimensions\":[" + year() + "],\"targets\":[" + SUM + "]}";
        List<String> rows = rows(compute(widget(json)));
        // Oslo has no 2022 group and shows '--', while Rome's 2023 cell shows 0. The grand total
        // is 29 here, against 30 in the other layouts.
        assertEquals(Arrays.asList("Sum,2022,2023,汇总", "Oslo,--,2,2", "Paris,10,7,17", "Rome,10,0,10", "汇总,20,9,29"), rows);
        List<String> cells = new ArrayList<String>();
        // The SQL check skips orders with a null ODATE. Its coalesce turns a null group sum into
        // 0, which is how Rome's 2023 group reads 0 rather than '--'.
        for (String row : query("select c.CITY, year(o.ODATE), coalesce(sum(o.AMOUNT), 0) from ORDERS o join CUSTOMER c on o.CUSTOMER_ID = c.ID"
                + " where o.ODATE is not null group by c.CITY, year(o.ODATE) order by 1, 2")) {
            cells.add(row);
        }
        assertEquals(Arrays.asList("Oslo,2023,2", "Paris,2022,10", "Paris,2023,7", "Rome,2022,10", "Rome,2023,0"), cells);
    }

    @Test
    public void detailTableListsTheRowsThroughTheRelation() throws Exception {
        List<String> expected = new ArrayList<String>();
        expected.add("Id,Name,Amount,Gone");
        // Rows are ordered by order ID, and the customer NAME comes through the join, the same
        // path the Name dimension takes through RELATION.
        expected.addAll(query("select o.ID, c.NAME, o.AMOUNT, '--' from " + ORDERS_AS_CUBE + " o join CUSTOMER c on o.CUSTOMER_ID = c.ID order by o.ID"));
        assertEquals(expected, rows(compute(widget(detail("")))));
    }

    @Test
    public void aDrillOnTheBoundTableNarrowsTheDetail() throws Exception {
        // w1 is built first, without a compute, so that the drill and the bindings below have a
        // widget of that name.
        widget("{\"name\":\"w1\",\"type\":0,\"xDimensions\":[" + SumaryTableWidgetTest.city("") + "],\"targets\":[" + SUM + "]}");
        FilterDimensionForDrill drill = new FilterDimensionForDrill();
        // The drill picks City = Paris on w1, so widgets bound to w1 see only Paris customers.
        drill.parseJSON(new JSONObject("{\"widget_name\":\"w1\",\"widget_value\":[{\"City\":\"Paris\"}]}"));
        session.setBindWidgeValue("w1", drill);
        // The Paris customers Ann and Cid have orders 10, 11, 13 and 14, and the detail bound
        // through bind_target lists only those.
        assertEquals(Arrays.asList("Id,Name,Amount,Gone", "10,Ann,5.5,--", "11,Ann,4.5,--", "13,Cid,1,--", "14,Cid,7,--"),
                rows(compute(widget(detail(",\"bind_target\":{\"name_of_widget\":\"w1\"}")))));
        // w2 binds to w1's Sum target, and its names narrow to Ann 10 and Cid 8 with a total of
        // 18, the same Paris subtotal the summary test gets.
        String bound = "{\"name\":\"w2\",\"type\":0,\"xDimensions\":[" + SumaryTableWidgetTest.name() + "],\"bind_target\":{\"name_of_widget\":\"w1\",\"name_of_target\":\"Sum\"},\"targets\":[" + SUM + "]}";
        assertEquals(Arrays.asList("Name,Sum", "Ann,10", "Cid,8", "汇总,18"), rows(compute(widget(bound))));
    }

    @Test
    public void stringGroupingPutsTheOtherValuesTogether() throws Exception {
        // Rome and Paris go into the group South. Any city not listed, here Oslo, falls into the
        // group labelled '其他', which the SQL mirrors with a CASE.
        String group = ",\"group\":{\"type\":1,\"details\":[{\"group_name\":\"South\",\"group_details\":[\"Rome\",\"Paris\"]}]}";
        String json = "{\"name\":\"g\",\"type\":0,\"xDimensions\":[" + SumaryTableWidgetTest.city(group) + "],\"targets\":[" + SUM + "]}";
        List<String> expected = new ArrayList<String>();
        expected.add("City,Sum");
        // Ordering by the minimum of 0 or 1 puts South first and the rest after it, the order the
        // widget shows.
        expected.addAll(query("select case when c.CITY in ('Rome', 'Paris') then 'South' else '其他' end g, sum(o.AMOUNT)"
                + " from ORDERS o join CUSTOMER c on o.CUSTOMER_ID = c.ID group by g order by min(case when c.CITY in ('Rome', 'Paris') then 0 else 1 end)"));
        expected.add("汇总,30");
        assertEquals(expected, rows(compute(widget(json))));
    }

    @Test
    public void aModelBlockPutsTheResultsOfSeveralWidgetsTogether() throws Exception {
        BIPolyGEModelBlock model = new BIPolyGEModelBlock("m");
        // Each widget becomes a workbook through createWorkBook with the session ID, and the model
        // block collects both under the name m.
        model.addWorkBook(widget("{\"name\":\"h\",\"type\":0,\"yDimensions\":[" + SumaryTableWidgetTest.city("") + "],\"targets\":[" + SUM + "]}").createWorkBook(sessionID));
        model.addWorkBook(widget(detail("")).createWorkBook(sessionID));
        BIPolyWorkSheet sheet = new BIPolyWorkSheet();
        sheet.addBlock(model);
        BIWorkBook book = new BIWorkBook();
        book.addReport("page", sheet);
        // The model block sits on a poly sheet inside a BIWorkBook. execute4BI runs it, and the
        // first block of the first report is cast to the model result type, which holds one result
        // block for each added workbook.
        BIPolyGEModelResBlock result = (BIPolyGEModelResBlock) ((BIAnalyResultWorkBook) book.execute4BI(new HashMap())).getBIAnalyReport(0).getBlock(0);
        assertEquals("m", result.getBlockName());
        assertEquals(2, result.getResBlockCount());
        // Block 0 is the horizontal table: Oslo 2, Paris 18, Rome 10, with a total of 30.
        assertEquals(Arrays.asList("City,Oslo,Paris,Rome,汇总", "Sum,2,18,10,30"), rows((ResultECBlock) result.getResBlock(0)));
        // Block 1 is the detail table, with 8 rows including the header.
        assertEquals(8, rows((ResultECBlock) result.getResBlock(1)).size());
    }
}
