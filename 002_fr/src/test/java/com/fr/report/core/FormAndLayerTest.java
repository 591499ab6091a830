/*
 * Runs templates written by Templates.read against the shared H2 sales table and checks the result
 * workbooks cell by cell. One test executes the two-sheet template from WorkBookExecuteTest with a
 * FormActor and expects form result types. The others execute a layered listing sheet under the
 * page and view actors, and a layered sheet whose cells name each other as left parents, which
 * must throw DeathCycleException. Query order gives the records East/Ann/10, East/Cid/5,
 * West/Bob/20, and the expected values are traced from them.
 */
package com.fr.report.core;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.FormRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.FormECReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FormActor;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 表单工作簿 (FormWorkBookExecuter) 和行式报表的分组 (AbstractGroupExecuter).
 */
public class FormAndLayerTest {

    /** 行式报表在前, 普通sheet在后 */
    static final String LISTING = Templates.SALES
            + "<Report name=\"List\" layer=\"true\"><C c=\"0\" r=\"0\">Region</C><C c=\"1\" r=\"0\">Name</C>"
            + "<C c=\"0\" r=\"1\" ds=\"sales\" column=\"REGION\"/><C c=\"1\" r=\"1\" ds=\"sales\" column=\"NAME\" group=\"list\"/>"
            + "<C c=\"2\" r=\"1\" ds=\"sales\" column=\"AMOUNT\" group=\"list\"/><C c=\"0\" r=\"2\" formula=\"=&quot;page &quot; &amp; $$page_number\"/></Report>"
            + "<Report name=\"After\"><C c=\"0\" r=\"0\" formula=\"=1+2\"/></Report>";

    /**
     * Each test gets a fresh folder, which Templates.read makes the current env and writes its
     * template under, so file names can repeat across tests without clashing.
     */
    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    @BeforeClass
    public static void data() throws Exception {
        // Runs once for the class; it drops and refills the in-memory table, so the three rows are
        // the same whatever ran before.
        Templates.createSales();
    }

    @Test
    public void formBookGivesFormGrids() throws Exception {
        WorkBook book = Templates.read(env.getRoot(), "form.xml", WorkBookExecuteTest.TWO_SHEETS);
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, new FormActor());
        assertTrue(result instanceof FormRWorkBook);
        assertTrue(result.getReport(0) instanceof FormECReport);
        // Summary B1 sums the detail amounts, 10+20+5 = 35, as a Long; B3 of the detail sheet is
        // the second East record, Cid.
        assertEquals(35L, Templates.value(result, 0, "B1"));
        assertEquals("Cid", Templates.value(result, 1, "B3"));
    }

    @Test
    public void layerSheetListsEveryRecordWhenPaged() throws Exception {
        WorkBook book = Templates.read(env.getRoot(), "list.xml", LISTING);
        // Under the page actor the layer sheet is listed record by record in query order: row 2
        // East/Ann, row 3 Cid with an empty region cell, row 4 West/Bob.
        ResultWorkBook result = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("page"));
        assertEquals("Region", Templates.value(result, 0, "A1"));
        assertEquals("East", Templates.value(result, 0, "A2"));
        assertEquals("Ann", Templates.value(result, 0, "B2"));
        // The cell exists with a null value; a missing cell would give "-" from Templates.value.
        assertNull(Templates.value(result, 0, "A3"));
        assertEquals("Cid", Templates.value(result, 0, "B3"));
        assertEquals(5, Templates.value(result, 0, "C3"));
        assertEquals("West", Templates.value(result, 0, "A4"));
        // The page-number formula is expected here as its literal text, not as a number.
        assertEquals("page $$page_number", Templates.value(result, 0, "A5"));
        // the sheet after the one left to the page still runs
        assertEquals(3L, Templates.value(result, 1, "A1"));

        // viewed whole, the same sheet expands: the regions are grouped
        ResultWorkBook viewed = book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("view"));
        // Under the view actor REGION groups to its distinct values East then West, so West is on
        // row 3 here against row 4 in the paged listing.
        assertEquals("West", Templates.value(viewed, 0, "A3"));
    }

    @Test
    public void layerSheetWithParentsInACircleFails() throws Exception {
        // A1 names B1 as its left parent and B1 names A1, so neither can be placed first.
        WorkBook book = Templates.read(env.getRoot(), "loop.xml", Templates.SALES
                + "<Report name=\"List\" layer=\"true\"><C c=\"0\" r=\"0\" ds=\"sales\" column=\"REGION\" left=\"B1\"/>"
                + "<C c=\"1\" r=\"0\" ds=\"sales\" column=\"NAME\" left=\"A1\"/></Report>");
        try {
            book.execute(Collections.EMPTY_MAP, ActorFactory.getActor("page"));
            // Reached only if execution returns normally, which fails the test.
            fail();
        } catch (DeathCycleException e) {
            // expected
        }
    }
}
