/*
 * Resolves sheet-qualified range references during formula calculation. Given a
 * SheetIntervalLiteral, it finds the sheet of that name in the current report's book and asks that
 * sheet to resolve the range. Any input it cannot resolve yields null.
 */
package com.fr.report.core.box;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

// 解析带sheet名的区域引用
public class ReportReferenceNameSpace extends AbstractNameSpace {

    /**
     * Single shared instance; the constructor is private, so no other instance can be made.
     */
    public static final ReportReferenceNameSpace INSTANCE = new ReportReferenceNameSpace();

    private ReportReferenceNameSpace() {

    }

    public static ReportReferenceNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof SheetIntervalLiteral)) {
            return null;
        }

        // The current report comes from the calculator's attributes; without it there is no book
        // to search.
        Report report = (Report) calculator.getAttribute(Report.class);
        if (report == null) {
            return null;
        }
        FineBook book = report.getBook();
        SheetIntervalLiteral sheetIntervalLiteral = (SheetIntervalLiteral) var;
        if(book != null && StringUtils.isNotBlank(sheetIntervalLiteral.getSheetName())){
            for (int i = 0; i < book.getReportCount(); i++) {
                // Sheets are matched by name in book order, and the first match ends the search
                // whether or not it resolves.
                if(ComparatorUtils.equals(book.getReportName(i), sheetIntervalLiteral.getSheetName())){
                    Report destReport = book.getReport(i);
                    // Only WriteECReport sheets resolve ranges; an atom that is not a
                    // ColumnRowRange is logged as unresolved.
                    if(destReport instanceof WriteECReport){
                        if(sheetIntervalLiteral.getSheetAtom() instanceof ColumnRowRange){
                            return ((WriteECReport) destReport).resolveColumnRowRange(
                                    (ColumnRowRange) sheetIntervalLiteral.getSheetAtom(),
                                    null);
                        }else {
                            FRContext.getLogger().error("UnResolvedVariable " + sheetIntervalLiteral.toString());
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }
}
