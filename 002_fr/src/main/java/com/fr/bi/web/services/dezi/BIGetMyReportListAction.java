/*
 * Lists the current user's BI reports. The user id comes from the request and the report nodes
 * from UserControl, and after sorting by modify time each node's JSON config goes into an array.
 * The sessionID argument is not read, so the reply depends only on the user the request
 * identifies.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetMyReportListAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        long currentId = ServiceUtils.getCurrentUserID(req);
        List<BIReportNode> nodes = UserControl.getInstance().getBIReportNodes(currentId);
        // A null list is replaced with an empty one, so the sort and the loop still run and the
        // reply is an empty array.
        if (nodes == null) {
            nodes = new ArrayList<BIReportNode>();
        }
        CubeUtils.sortByModifyTime(nodes);

        JSONArray result = new JSONArray();
        for (BIReportNode node : nodes) {
            result.put(node.createJSONConfig());
        }
        // The array is serialised with toString and sent through printAsString rather than
        // printAsJSON.
        WebUtils.printAsString(res, result.toString());
    }

    @Override
    public String getCMD() {
        return "get_my_report_list";
    }
}
