/*
 * Eager singleton DAO for ProcessTaskImpl rows; each update method writes a single column, named
 * by a ProcessTaskImpl constant, of the row with the given id.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

public class ProcessTaskImplDAO extends ProcessDAO<ProcessTaskImpl> {

    private static ProcessTaskImplDAO dao = new ProcessTaskImplDAO();

    private ProcessTaskImplDAO() {
        super(ProcessTaskImpl.TABLE_MAPPER);
    }

    public static ProcessTaskImplDAO getInstance() {
        return dao;
    }

    public boolean updateNote(long id, String note) throws Exception {
        return update(id, ProcessTaskImpl.NOTE, note);
    }

    public boolean updateSonTask(long id, String sonTaskId) throws Exception {
        // The column is replaced by the string given, so a caller adding a son task must pass the
        // full value.
        return update(id, ProcessTaskImpl.SON_TASK_IDS, sonTaskId);
    }

    public boolean updateNodeRoute(long id, String nodeRoute) throws Exception {
        return update(id, ProcessTaskImpl.NODE_ROUTE, nodeRoute);
    }

    public boolean updateState(long id, int state) throws Exception {
        // Boxed because update takes an Object.
        return update(id, ProcessTaskImpl.STATE, new Integer(state));
    }

    public boolean updateAlerted(long id, boolean alerted) throws Exception {
        return update(id, ProcessTaskImpl.ALERTED, Boolean.valueOf(alerted));
    }
}
