package com.fr.report.core.result.block;

import com.fr.report.report.ResultReport;

/**
 * 表单算出的报表块
 */
public interface FormResultReport extends ResultReport {
}
