/*
 * Deletes the ad hoc dataset named by "dataname" from the datasource manager and writes the
 * manager back through the current environment. No response body is written.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除数据集
 */
public class ADHOCRemoveDataAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "remove_ac_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        DatasourceManager dm = DatasourceManager.getInstance();

        String datasetName = WebUtils.getHTTPRequestParameter(req, "dataname");
        // The name arrives encoded and is CJK-decoded before removal, so the removal uses the
        // decoded name.
        datasetName = CodeUtils.cjkDecode(datasetName);
        dm.removeADHOC(datasetName);


        // The removal persists only once the manager is written, and an exception here propagates
        // out of actionCMD.
        FRContext.getCurrentEnv().writeResource(dm);
    }
}
