package com.fr.report.core;

import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;

/**
 * 报表的工具方法.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    public static ReportSettings getReportSettings(WorkSheet worksheet) {
        return worksheet.getReportSettings();
    }

    /**
     * 格子sheet或结果块sheet的设置,别的为null
     */
    public static ReportSettings getReportSettings(com.fr.report.report.Report report) {
        if (report instanceof WorkSheet) {
            return ((WorkSheet) report).getReportSettings();
        }
        if (report instanceof com.fr.report.poly.ResultPolySheet) {
            return ((com.fr.report.poly.ResultPolySheet) report).getReportSettings();
        }
        return null;
    }
}
