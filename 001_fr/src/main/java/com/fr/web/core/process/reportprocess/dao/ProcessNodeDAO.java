/*
 * Eager singleton DAO for ProcessNode rows, using the generic operations of ProcessDAO with the
 * node table mapper.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessNode;

public class ProcessNodeDAO extends ProcessDAO<ProcessNode> {

    private static ProcessNodeDAO dao = new ProcessNodeDAO();

    private ProcessNodeDAO() {
        super(ProcessNode.TABLE_MAPPER);
    }

    public static ProcessNodeDAO getInstance() {
        return dao;
    }
}
