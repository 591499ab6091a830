/*
 * Eager singleton DAO for ReportProcess rows, using only the generic operations of ProcessDAO with
 * that table mapper.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ReportProcess;

public class ReportProcessDAO extends ProcessDAO<ReportProcess> {

    private static ReportProcessDAO dao = new ReportProcessDAO();

    private ReportProcessDAO() {
        super(ReportProcess.TABLE_MAPPER);
    }

    public static ReportProcessDAO getInstance() {
        return dao;
    }
}
