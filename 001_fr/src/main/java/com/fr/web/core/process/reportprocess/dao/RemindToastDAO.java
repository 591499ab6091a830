/*
 * Eager singleton DAO bound to the RemindToast table, inheriting the toasted-flag update from
 * ProcessToastDAO.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.RemindToast;

public class RemindToastDAO extends ProcessToastDAO {

    private static RemindToastDAO dao = new RemindToastDAO();

    private RemindToastDAO() {
        super(RemindToast.TABLE_MAPPER);
    }

    public static RemindToastDAO getInstance() {
        return dao;
    }
}
