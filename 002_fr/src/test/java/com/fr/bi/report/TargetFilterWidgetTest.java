/*
 * Checks the conditions attached to a target. Each test builds one widget with no dimensions,
 * where every target sums or counts AMOUNT under one filter. The widget's single total row is
 * compared with one SQL row that applies the same filter through a CASE inside each aggregate.
 * target writes the JSON, totals builds and computes the widget, and expected runs the SQL;
 * targets and SQL expressions are paired by position, so their order must match.
 */
package com.fr.bi.report;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 指标的过滤条件(conditions),每种文字,数值,日期的过滤值各一个指标,和SQL的带条件汇总比
 */
public class TargetFilterWidgetTest extends BIWidgetTestBase {

    /**
     * Statistics-element fragments. Each one is the field a condition filters on, and AMOUNT is
     * also the value being summed.
     */
    private static final String CITY = "\"statistics_element\":{" + CUSTOMER + ",\"field_name\":\"CITY\"," + RELATION + "}";
    private static final String AMOUNT = "\"statistics_element\":{" + ORDERS + ",\"field_name\":\"AMOUNT\"}";
    private static final String ODATE = "\"statistics_element\":{" + ORDERS + ",\"field_name\":\"ODATE\"}";

    /**
     * value is written as raw JSON, so strings need their own quotes and lists need their
     * brackets. A null value leaves the value key out, which is what the null and not-null
     * conditions use.
     */
    private static String target(String name, String sumary, int fieldType, String field, int type, String value) {
        return "{\"name\":\"" + name + "\",\"type\":0,\"sumary\":\"" + sumary + "\"," + AMOUNT + ",\"conditions\":{\"field_type\":" + fieldType
                + "," + field + ",\"type\":" + type + (value == null ? "" : ",\"value\":" + value) + "}}";
    }

    /**
     * 没有维度的表:表头一行,总计一行
     */
    private List<String> totals(String... targets) throws Exception {
        StringBuilder sb = new StringBuilder("{\"name\":\"t\",\"type\":0,\"targets\":[");
        for (int i = 0; i < targets.length; i++) {
            sb.append(i > 0 ? "," : "").append(targets[i]);
        }
        // The rows are the header row of target names followed by the one total row.
        return rows(compute(widget(sb.append("]}").toString())));
    }

    private String expected(String... sums) throws Exception {
        StringBuilder sb = new StringBuilder("select ");
        for (int i = 0; i < sums.length; i++) {
            sb.append(i > 0 ? "," : "").append(sums[i]);
        }
        // The first SQL row stands for the widget's total row. A null aggregate, where no row
        // matches, is replaced with '--', the widget's mark for an empty cell.
        return query(sb.append(" from " + ORDERS_AS_CUBE + " o join CUSTOMER c on o.CUSTOMER_ID = c.ID").toString()).get(0).replace("null", "--");
    }

    @Test
    public void stringFilterValues() throws Exception {
        // Like and NotLike with "ar" match anywhere in the city, while Start and End match only at
        // the beginning or the end, as the SQL patterns '%ar%', 'R%' and '%o' show.
        List<String> rows = totals(target("In", "sum", 1, CITY, 0, "[\"Paris\",\"Rome\"]"), target("NotIn", "sum", 1, CITY, 1, "[\"Paris\"]"),
                target("Like", "sum", 1, CITY, 2, "\"ar\""), target("NotLike", "sum", 1, CITY, 3, "\"ar\""),
                target("Null", "sum", 1, CITY, 4, null), target("NotNull", "sum", 1, CITY, 5, null),
                target("Start", "sum", 1, CITY, 6, "\"R\""), target("End", "sum", 1, CITY, 7, "\"o\""));
        assertEquals(Arrays.asList("In,NotIn,Like,NotLike,Null,NotNull,Start,End", expected("sum(case when c.CITY in ('Paris','Rome') then AMOUNT end)",
                "sum(case when c.CITY <> 'Paris' then AMOUNT end)", "sum(case when c.CITY like '%ar%' then AMOUNT end)",
                "sum(case when c.CITY not like '%ar%' then AMOUNT end)", "sum(case when c.CITY is null then AMOUNT end)", "sum(case when c.CITY is not null then AMOUNT end)",
                "sum(case when c.CITY like 'R%' then AMOUNT end)", "sum(case when c.CITY like '%o' then AMOUNT end)")), rows);
    }

    @Test
    public void numberFilterValues() throws Exception {
        // Range and NotRange share the bounds 2 and 7. The SQL uses between, so both bounds count
        // as inside the range.
        List<String> rows = totals(target("Range", "sum", 0, AMOUNT, 0, "{\"start\":2,\"end\":7}"), target("NotRange", "sum", 0, AMOUNT, 1, "{\"start\":2,\"end\":7}"),
                target("AboveAvg", "sum", 0, AMOUNT, 2, null), target("BelowAvg", "sum", 0, AMOUNT, 3, null),
                target("Null", "count", 0, AMOUNT, 4, null), target("NotNull", "count", 0, AMOUNT, 5, null),
                target("Top2", "sum", 0, AMOUNT, 6, "2"), target("Bottom2", "sum", 0, AMOUNT, 7, "2"));
        // Above average includes the mean itself (>=), while below average is strict (<). The null
        // tests count distinct order IDs instead of summing. Top2 and Bottom2 are checked against
        // fixed cut-offs of 7 and 1, which hold only for this test data.
        assertEquals(Arrays.asList("Range,NotRange,AboveAvg,BelowAvg,Null,NotNull,Top2,Bottom2", expected("sum(case when AMOUNT between 2 and 7 then AMOUNT end)",
                "sum(case when AMOUNT not between 2 and 7 then AMOUNT end)", "sum(case when AMOUNT >= (select avg(AMOUNT) from " + ORDERS_AS_CUBE + ") then AMOUNT end)",
                "sum(case when AMOUNT < (select avg(AMOUNT) from " + ORDERS_AS_CUBE + ") then AMOUNT end)", "count(distinct case when AMOUNT is null then o.ID end)",
                "count(distinct case when AMOUNT is not null then o.ID end)", "sum(case when AMOUNT >= 7 then AMOUNT end)", "sum(case when AMOUNT <= 1 then AMOUNT end)")), rows);
    }

    @Test
    public void dateFilterValues() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The range bounds are epoch milliseconds at midnight, parsed in the JVM's default time
        // zone, which is the form the condition values take.
        String range = "{\"start\":" + f.parse("2022-01-10").getTime() + ",\"end\":" + f.parse("2022-12-31").getTime() + "}";
        List<String> rows = totals(target("In", "sum", 3, ODATE, 0, range), target("NotIn", "count", 3, ODATE, 1, range),
                target("Null", "count", 3, ODATE, 2, null), target("NotNull", "count", 3, ODATE, 3, null));
        // NotIn counts the orders outside the range, including those with a null ODATE, because
        // the CASE sends nulls to its else branch.
        assertEquals(Arrays.asList("In,NotIn,Null,NotNull", expected("sum(case when ODATE between DATE '2022-01-10' and DATE '2022-12-31' then AMOUNT end)",
                "count(distinct case when ODATE between DATE '2022-01-10' and DATE '2022-12-31' then null else o.ID end)",
                "count(distinct case when ODATE is null then o.ID end)", "count(distinct case when ODATE is not null then o.ID end)")), rows);
    }
}
