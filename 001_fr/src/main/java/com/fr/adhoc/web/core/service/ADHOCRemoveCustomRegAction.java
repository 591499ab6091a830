/*
 * Removes the custom regular expression named by "removeregname" from the custom regex manager,
 * then persists the manager through the current environment. The response is a status object that
 * reports success or a failed write.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除自定义正则表达式。
 */
public class ADHOCRemoveCustomRegAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "ac_remove_customreg";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String regName = WebUtils.getHTTPRequestParameter(req, "removeregname");
        CustomRegManager crm = CustomRegManager.getInstance();
        // Removal happens in memory before the write. If writing fails, the entry is already gone
        // from the manager but the change is not saved.
        crm.removeSortReg(regName);

        try {
            FRContext.getCurrentEnv().writeResource(crm);
        } catch (Exception exb) {
            FRContext.getLogger().error(exb.getMessage(), exb);
            // Failure sends the boolean false and success sends the string "success", so the two
            // outcomes differ in type as well as in value.
            WebUtils.printAsJSON(res, new JSONObject().put("status", false));
            return;
        }
        WebUtils.printAsJSON(res, new JSONObject().put("status", "success"));
    }
}
