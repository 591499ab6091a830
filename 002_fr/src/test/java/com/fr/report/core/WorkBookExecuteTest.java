/*
 * Executes small templates through WorkBook.execute, mostly under the view actor, and checks the
 * result cells. The main template puts a summary sheet before the detail sheet it reads, so the
 * detail sheet has to be computed first. Other templates cover two sheets reading each other, a
 * sheet hidden by role, a cell cycle that must throw DeathCycleException, a cross table and a
 * totals row under a parent. Expected values trace from the records East/Ann/10, East/Cid/5,
 * West/Bob/20 in query order; amounts come back as Integer and SUM results as Long.
 */
package com.fr.report.core;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.DeathCycleException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * WorkBook.execute: sheet按依赖顺序算 (DependencyWorkBookExecuter, DependencyScheduler), 格子按数据扩展 (ExpandContext).
 */
public class WorkBookExecuteTest {

    /** 汇总sheet在前, 引用后面的明细sheet */
    static final String TWO_SHEETS = Templates.SALES
            + "<Report name=\"Summary\"><C c=\"0\" r=\"0\">Total</C><C c=\"1\" r=\"0\" formula=\"=SUM(Sales!C2)\"/>"
            + "<C c=\"0\" r=\"1\">People</C><C c=\"1\" r=\"1\" formula=\"=COUNT(Sales!B2) &amp; $unit\"/></Report>"
            + "<Report name=\"Sales\"><C c=\"0\" r=\"0\">Region</C><C c=\"1\" r=\"0\">Name</C><C c=\"2\" r=\"0\">Amount</C>"
            + "<C c=\"0\" r=\"1\" ds=\"sales\" column=\"REGION\"/>"
            + "<C c=\"1\" r=\"1\" ds=\"sales\" column=\"NAME\" group=\"list\" left=\"A2\"/>"
            + "<C c=\"2\" r=\"1\" ds=\"sales\" column=\"AMOUNT\" left=\"B2\" dir=\"none\"/>"
            + "<C c=\"3\" r=\"1\" left=\"A2\" formula=\"=SUM(C2)\"/>"
            + "<C c=\"0\" r=\"2\">Sum</C><C c=\"2\" r=\"2\" formula=\"=SUM(C2)\"/></Report>";

    /**
     * Fresh folder per test, so each writes its template into its own env.
     */
    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    @BeforeClass
    public static void data() throws Exception {
        // Fills the shared in-memory table once before the tests of this class.
        Templates.createSales();
    }

    @Test
    public void sheetsRunInDependencyOrderAndExpandTheirData() throws Exception {
        WorkBook book = Templates.read(env.getRoot(), "sales.xml", TWO_SHEETS);
        Map parameters = new HashMap();
        // Read by $unit in Summary B2; the leading space gives "3 people".
        parameters.put("unit", " people");
        ResultWorkBook result = book.execute(parameters, ActorFactory.getActor("view"));

        // Summary keeps its place as sheet 0 although it depends on the later Sales sheet.
        assertEquals("Summary", result.getReportName(0));
        // SUM over the expanded C2 cells: 10+5+20 = 35.
        assertEquals(35L, Templates.value(result, 0, "B1"));
        // COUNT over the three expanded names gives 3, joined with " people".
        assertEquals("3 people", Templates.value(result, 0, "B2"));
        // East spans its two people, each region has its own subtotal
        CellElement east = ((ElementCase) result.getReport(1)).getCellElement(0, 1);
        assertEquals("East", east.getValue());
        // East covers Ann and Cid on rows 2 and 3, so A2 is merged down two rows and West starts
        // at row 4.
        assertEquals(2, east.getRowSpan());
        assertEquals("Ann", Templates.value(result, 1, "B2"));
        assertEquals(10, Templates.value(result, 1, "C2"));
        assertEquals("Cid", Templates.value(result, 1, "B3"));
        // D2 has A2 as its parent, so it sums only East's amounts: 10+5 = 15.
        assertEquals(15L, Templates.value(result, 1, "D2"));
        assertEquals("West", Templates.value(result, 1, "A4"));
        assertEquals(20, Templates.value(result, 1, "C4"));
        assertEquals(20L, Templates.value(result, 1, "D4"));
        // The Sum row moves down from row 3 to row 5 once the two regions expand to three records.
        assertEquals("Sum", Templates.value(result, 1, "A5"));
        // C3 has no left parent, so its SUM(C2) covers all three amounts, 35.
        assertEquals(35L, Templates.value(result, 1, "C5"));
    }

    @Test
    public void sheetsReferringToEachOtherRunOnceTheFirstSeesNothingOfTheSecond() throws Exception {
        // A's B1 reads B!A1 and B's B1 reads A!A1; the test expects A to be computed without B's
        // values, giving null, and B then to see A's 1 as a Long.
        WorkBook book = Templates.read(env.getRoot(), "cycle.xml",
                "<Report name=\"A\"><C c=\"0\" r=\"0\">1</C><C c=\"1\" r=\"0\" formula=\"=B!A1\"/></Report>"
                        + "<Report name=\"B\"><C c=\"0\" r=\"0\">2</C><C c=\"1\" r=\"0\" formula=\"=A!A1\"/></Report>");
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
        assertNull(Templates.value(result, 0, "B1"));
        assertEquals(1L, Templates.value(result, 1, "B1"));
    }

    @Test
    public void sheetHiddenFromTheUsersRolesGivesNoResult() throws Exception {
        // Board is marked invisible to the guest role; Open has no such mark.
        WorkBook book = Templates.read(env.getRoot(), "hidden.xml", Templates.SALES
                + "<Report name=\"Open\"><C c=\"0\" r=\"0\">open</C></Report>"
                + "<Report name=\"Board\" class=\"PolyWorkSheet\" invisible=\"guest\">"
                + "<Block name=\"b\"><C c=\"0\" r=\"0\" formula=\"=1+1\"/></Block></Report>");
        Map session = new HashMap();
        try {
            session.put("fr_authority", "guest");
            // The roles go in as the fr_authority thread variable; with guest alone Board keeps
            // its name but has no report, while sheet 0 is still computed.
            Calculator.setThreadVariables(session);
            ResultWorkBook asGuest = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
            assertEquals("Board", asGuest.getReportName(1));
            assertNull(asGuest.getReport(1));
            assertEquals("open", Templates.value(asGuest, 0, "A1"));

            // The same map is changed in place, not set again; with staff added next to guest the
            // test expects Board to be computed.
            session.put("fr_authority", "guest,staff");
            assertNotNull(book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view")).getReport(1));
        } finally {
            // Cleared in finally, even when an assertion fails, so later executions on this thread
            // do not see the roles set here.
            Calculator.setThreadVariables(null);
        }
    }

    @Test
    public void cellsDependingOnEachOtherFail() throws Exception {
        // A1 is B1+1 and B1 is A1+1, so neither can be computed first.
        WorkBook book = Templates.read(env.getRoot(), "loop.xml",
                "<Report name=\"A\"><C c=\"0\" r=\"0\" formula=\"=B1+1\"/><C c=\"1\" r=\"0\" formula=\"=A1+1\"/></Report>");
        try {
            book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
            fail();
        } catch (DeathCycleException e) {
            // expected
        }
    }

    @Test
    public void crossTableTakesTheRecordsOfBothParents() throws Exception {
        // A2 expands regions down, B1 expands names to the right, and B2 takes both as parents, so
        // each amount lands where its region row meets its name column.
        WorkBook book = Templates.read(env.getRoot(), "cross.xml", Templates.SALES
                + "<Report name=\"Cross\"><C c=\"0\" r=\"1\" ds=\"sales\" column=\"REGION\"/>"
                + "<C c=\"1\" r=\"0\" ds=\"sales\" column=\"NAME\" dir=\"right\"/>"
                + "<C c=\"1\" r=\"1\" ds=\"sales\" column=\"AMOUNT\" left=\"A2\" up=\"B1\" dir=\"none\"/></Report>");
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
        // Names keep query order across the row: Ann, Cid, Bob in B1, C1, D1.
        assertEquals("Ann", Templates.value(result, 0, "B1"));
        assertEquals("Cid", Templates.value(result, 0, "C1"));
        assertEquals("Bob", Templates.value(result, 0, "D1"));
        assertEquals(10, Templates.value(result, 0, "B2"));
        assertEquals(5, Templates.value(result, 0, "C2"));
        // East has no record for Bob, so the cell exists with a null value.
        assertNull(Templates.value(result, 0, "D2"));
        assertEquals("West", Templates.value(result, 0, "A3"));
        assertNull(Templates.value(result, 0, "B3"));
        // West's only record is Bob, 20, at D3.
        assertEquals(20, Templates.value(result, 0, "D3"));
    }

    @Test
    public void cellsUnderAParentInAnotherRowTakeARowEach() throws Exception {
        // B1 lists East's amounts under A1, so East takes rows 1 and 2 and West row 3; the Totals
        // row below has A1 as parent for B2.
        WorkBook book = Templates.read(env.getRoot(), "totals.xml", Templates.SALES
                + "<Report name=\"T\"><C c=\"0\" r=\"0\" ds=\"sales\" column=\"REGION\"/>"
                + "<C c=\"1\" r=\"0\" ds=\"sales\" column=\"AMOUNT\" left=\"A1\" group=\"list\"/>"
                + "<C c=\"0\" r=\"1\">Totals</C><C c=\"1\" r=\"1\" left=\"A1\" formula=\"=SUM(B1)\"/></Report>");
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
        // Totals moves to row 4, and since B2 repeats once per region, A4 spans rows 4 and 5.
        assertEquals("Totals", Templates.value(result, 0, "A4"));
        assertEquals(2, ((ElementCase) result.getReport(0)).getCellElement(0, 3).getRowSpan());
        // East's subtotal 10+5 = 15, then West's 20 on the next row.
        assertEquals(15L, Templates.value(result, 0, "B4"));
        assertEquals(20L, Templates.value(result, 0, "B5"));
    }
}
