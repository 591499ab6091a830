/*
 * Eager singleton DAO for ProcessTask rows, adding one typed update of the issue-over flag column.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTask;

public class ProcessTaskDAO extends ProcessDAO<ProcessTask> {

    private static ProcessTaskDAO dao = new ProcessTaskDAO();

    private ProcessTaskDAO() {
        super(ProcessTask.TABLE_MAPPER);
    }

    public static ProcessTaskDAO getInstance() {
        return dao;
    }

    public boolean updateIssueOver(long id, boolean issueOver) throws Exception {
        // The flag is boxed because update takes an Object; no other column changes.
        return update(id, ProcessTask.ISSUE_OVER, Boolean.valueOf(issueOver));
    }
}
