/*
 * Shared fixtures: an H2 in-memory table, a table-data XML fragment that queries it, a helper that
 * writes a template body into a temp env and loads it as a WorkBook, and a helper that reads one
 * result cell by its A1-style name. createSales must have run before a workbook built on SALES is
 * executed, since the query reads the table it creates. read changes FRContext's current env,
 * which is global, so each call points it at the folder passed in.
 */
package com.fr.report.core;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * 测试用的模板: 数据集从H2读, 模板写在临时env的reportlets下再读出来.
 */
public class Templates {

    /**
     * A template starting with this fragment gets a table data named sales; ORDER BY REGION, ID
     * yields East/Ann/10, East/Cid/5, West/Bob/20, the order the tests' cell addresses assume. The
     * URL must match createSales so both reach the same in-memory database.
     */
    public static final String SALES = "<TableDataMap><TableData name=\"sales\"><DBTableData>"
            + "<JDBC driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:reportcore;DB_CLOSE_DELAY=-1\" user=\"sa\" password=\"\"/>"
            + "<Query>SELECT REGION, NAME, AMOUNT FROM SALES ORDER BY REGION, ID</Query></DBTableData></TableData></TableDataMap>";

    public static void createSales() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the template's own connection later finds the table.
        Connection con = DriverManager.getConnection("jdbc:h2:mem:reportcore;DB_CLOSE_DELAY=-1", "sa", "");
        Statement st = con.createStatement();
        // Dropping first lets createSales run once per test class without duplicate-key errors on
        // the INSERT.
        st.execute("DROP TABLE IF EXISTS SALES");
        st.execute("CREATE TABLE SALES(ID INT PRIMARY KEY, REGION VARCHAR(20), NAME VARCHAR(20), AMOUNT INT)");
        st.execute("INSERT INTO SALES VALUES (1, 'East', 'Ann', 10), (2, 'West', 'Bob', 20), (3, 'East', 'Cid', 5)");
        st.close();
        con.close();
    }

    /**
     * 把<WorkBook>里的内容写成env/reportlets/name, 再按模板读出
     */
    public static WorkBook read(File env, String name, String body) throws Exception {
        FRContext.setCurrentEnv(new Env(env.getPath()));
        // The file goes under reportlets of the env and is read back by the bare name, relative to
        // that folder.
        File file = new File(new File(env, "reportlets"), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The body is wrapped in the WorkBook root element and written as UTF-8, matching the XML
        // declaration.
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"1\">" + body + "</WorkBook>").getBytes("UTF-8"));
        out.close();
        return (WorkBook) TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), name);
    }

    /**
     * 结果sheet上这一格的值, 没有格子时为"-"
     */
    public static Object value(ResultWorkBook book, int sheet, String cell) {
        // A1-style name to zero-based column and row, e.g. "A2" to column 0, row 1, as the tests'
        // getCellElement(0, 1) calls confirm.
        com.fr.stable.ColumnRow cr = com.fr.stable.ColumnRow.valueOf(cell);
        // The cast means only element-case sheets can be read this way; poly sheet results are
        // read through their blocks instead.
        CellElement ce = ((ElementCase) book.getReport(sheet)).getCellElement(cr.column, cr.row);
        // "-" marks a missing cell, so tests can tell it apart from a cell whose value is null,
        // which assertNull checks.
        return ce == null ? "-" : ce.getValue();
    }
}
