/*
 * Checks summary-table widgets built from JSON against SQL over the same tables. The helpers city,
 * name and target assemble dimension and target fragments from the CUSTOMER, ORDERS and RELATION
 * constants of BIWidgetTestBase. Each test builds a widget with widget(json), runs compute and
 * compares the rendered rows with literal lists or with rows returned by query. The paging test
 * inserts rows of its own and calls rebuild() after the inserts and before building the widget.
 */
package com.fr.bi.report;

import com.fr.bi.report.widget.BIWidget;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SumaryTableWidgetTest extends BIWidgetTestBase {

    /**
     * extra is spliced in right after the type field, so callers pass either an empty string for a
     * plain city dimension or a fragment with a leading comma, such as a sort or result_filter
     * entry.
     */
    static String city(String extra) {
        return "{\"name\":\"City\",\"type\":1" + extra + ",\"statistics_element\":{" + CUSTOMER + ",\"field_name\":\"CITY\"," + RELATION + "}}";
    }

    static String name() {
        return "{\"name\":\"Name\",\"type\":1,\"statistics_element\":{" + CUSTOMER + ",\"field_name\":\"NAME\"," + RELATION + "}}";
    }

    /**
     * The sumary argument becomes the target's sumary value, and every target built here reads
     * AMOUNT from ORDERS. TableLayoutsWidgetTest reuses this helper along with city and name.
     */
    static String target(String name, String sumary) {
        return "{\"name\":\"" + name + "\",\"type\":0,\"sumary\":\"" + sumary + "\",\"statistics_element\":{" + ORDERS + ",\"field_name\":\"AMOUNT\"}}";
    }

    /**
     * SQL的结果行加上表头,末尾的汇总行
     */
    private List<String> expected(String header, String sql, String total) throws Exception {
        // The order matches the widget's layout from top to bottom: the header first, then the
        // query rows in the SQL's own order, then the total row.
        List<String> rows = new ArrayList<String>();
        rows.add(header);
        rows.addAll(query(sql));
        rows.add(total);
        return rows;
    }

    @Test
    public void sumMaxMinCountAvgAndFormulaTargetsMatchSQL() throws Exception {
        // Ratio is a formula target whose block entries refer to the Sum and Max targets by name,
        // giving Sum*2-Max. The SQL reproduces it as sum(o.AMOUNT)*2-max(o.AMOUNT).
        String ratio = "{\"name\":\"Ratio\",\"type\":2,\"expression\":[{\"isBlock\":true,\"value\":\"Sum\"},{\"isBlock\":false,\"value\":\"*2-\"},{\"isBlock\":true,\"value\":\"Max\"}]}";
        String json = "{\"name\":\"w1\",\"type\":0,\"xDimensions\":[" + city("") + "],\"targets\":[" + target("Sum", "sum") + ","
                + target("Max", "max") + "," + target("Min", "min") + "," + target("Count", "count") + "," + target("Avg", "avg") + "," + ratio + "]}";
        // 计数指标数的是行, 平均是合计除以行数, 两者都有汇总
        String sql = "select c.CITY, sum(o.AMOUNT), max(o.AMOUNT), min(o.AMOUNT), count(*), round(sum(o.AMOUNT)/count(*), 2), sum(o.AMOUNT)*2-max(o.AMOUNT)"
                + " from " + ORDERS_AS_CUBE + " o join CUSTOMER c on o.CUSTOMER_ID = c.ID group by c.CITY order by c.CITY";
        // The total row takes the same aggregates over all orders with no grouping and a literal
        // '汇总' label in the first column, so it lines up with the widget's grand-total row.
        String total = query("select '汇总', sum(AMOUNT), max(AMOUNT), min(AMOUNT), count(*), round(sum(AMOUNT)/count(*), 2), sum(AMOUNT)*2-max(AMOUNT) from " + ORDERS_AS_CUBE).get(0);
        assertEquals(expected("City,Sum,Max,Min,Count,Avg,Ratio", sql, total), rows(compute(widget(json))));
    }

    @Test
    public void twoDimensionsGiveSubtotalsAndTheResultFilterAndSortApply() throws Exception {
        // Sorting the city dimension on Sum puts the highest sum first: Paris 18, then Rome 10,
        // then Oslo 2.
        String json = "{\"name\":\"w1\",\"type\":0,\"xDimensions\":[" + city(",\"sort\":{\"type\":1,\"sort_target\":\"Sum\"}") + "," + name() + "],\"targets\":["
                + target("Sum", "sum") + "]}";
        // Only Paris has two names (Ann 10 and Cid 8), so only Paris gets a '汇总,18' subtotal. Rome
        // and Oslo have one name each and no subtotal row, and the final '汇总,30' is the grand
        // total.
        assertEquals(Arrays.asList("City,Name,Sum", "Paris,Ann,10", "Cid,8", "汇总,18", "Rome,Bob,10", "Oslo,Dan,2", "汇总,30"),
                rows(compute(widget(json))));
        // The result filter with start 5 on Sum drops Oslo, whose sum is 2.
        String filtered = "{\"name\":\"w1\",\"type\":0,\"xDimensions\":[" + city(",\"result_filter\":{\"target_name\":\"Sum\",\"type\":0,\"value\":{\"start\":5}}") + "],\"targets\":["
                + target("Sum", "sum") + "]}";
        // The grand total is still 30 after Oslo is filtered out, so the filter hides the row but
        // the total still counts Oslo's 2 (18 + 10 + 2).
        assertEquals(Arrays.asList("City,Sum", "Paris,18", "Rome,10", "汇总,30"), rows(compute(widget(filtered))));
    }

    @Test
    public void pagesOfSixteenGroupsSetTheNextPageFlag() throws Exception {
        Connection c = DriverManager.getConnection(url, "sa", "");
        PreparedStatement customer = c.prepareStatement("insert into CUSTOMER values (?, ?, ?, null)");
        PreparedStatement order = c.prepareStatement("insert into ORDERS values (?, ?, ?, null)");
        // Each new customer gets its own city, C100 to C119, and one order with amount i, which
        // adds 20 city groups to the existing ones.
        for (int i = 0; i < 20; i++) {
            customer.setInt(1, 100 + i);
            customer.setString(2, "N" + (100 + i));
            customer.setString(3, "C" + (100 + i));
            customer.executeUpdate();
            order.setInt(1, 100 + i);
            order.setInt(2, 100 + i);
            order.setInt(3, i);
            order.executeUpdate();
        }
        c.close();
        // rebuild() runs after the inserts and before the widget is built. The row counts asserted
        // below include the 20 new groups.
        rebuild();
        String json = "{\"name\":\"w1\",\"type\":0,\"page\":1,\"xDimensions\":[" + city("") + "],\"targets\":[" + target("Sum", "sum") + "]}";
        BIWidget widget = widget(json);
        // Page 1 holds the header, 16 groups and the total row.
        assertEquals(1 + 16 + 1, rows(compute(widget)).size());
        assertTrue(session.hasNextPage("w1"));
        // The same widget object is computed again for page 2, and hasNextPage is read from the
        // session after each compute.
        widget.setPage(2);
        List<String> page2 = rows(compute(widget));
        // There are 23 groups in all: 16 on page 1 and 7 here. These are C116 to C119, then Oslo,
        // Paris and Rome, so index 7 after the header is Rome, whose sum is still 10.
        assertEquals(1 + 7 + 1, page2.size());
        assertEquals("Rome,10", page2.get(7));
        assertFalse(session.hasNextPage("w1"));
    }
}
