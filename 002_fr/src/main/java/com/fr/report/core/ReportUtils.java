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
}
