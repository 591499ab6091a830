/*
 * Handles the getreports command by listing the reportlet files of the current environment as tree
 * data for a filtered combo box.
 */
package com.fr.fs.web.service;

import com.fr.form.data.FilterTreeComboData;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetReportsAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "getreports";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // Any one of the privilege, report-manager or schedule module rights is enough; only a
        // user holding none of them is refused.
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserID)
                && !ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)
                && !ModuleControl.getInstance().hasScheduleModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String file = WebUtils.getHTTPRequestParameter(req, "file");
        // An absent or empty file parameter defaults to the type list cpt,frm.
        if (StringUtils.isEmpty(file)) {
            file = "cpt,frm";
        }
        // These final locals let the anonymous class below capture the chosen types and a fresh id
        // generator for this request.
        final String fileType = file;
        final IdGenerator idGenerator = new IdGenerator();
        // The anonymous subclass supplies the reportlets of the "reportlets" folder filtered by
        // fileType, and process builds the response from that data.
        new FilterTreeComboData() {
            protected JSONArray getJSONData() {
                return ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", idGenerator, fileType);
            }

        }.process(req, res);
    }

}
