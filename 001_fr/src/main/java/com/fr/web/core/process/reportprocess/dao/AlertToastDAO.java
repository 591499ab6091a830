/*
 * Eager singleton DAO bound to the AlertToast table, inheriting the toasted-flag update from
 * ProcessToastDAO.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.AlertToast;

public class AlertToastDAO extends ProcessToastDAO {

    private static AlertToastDAO dao = new AlertToastDAO();

    private AlertToastDAO() {
        super(AlertToast.TABLE_MAPPER);
    }

    public static AlertToastDAO getInstance() {
        return dao;
    }
}
