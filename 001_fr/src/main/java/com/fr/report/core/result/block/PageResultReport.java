package com.fr.report.core.result.block;

import com.fr.report.report.ResultReport;

/**
 * 分页算出的报表块
 */
public interface PageResultReport extends ResultReport {
}
