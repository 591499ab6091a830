/*
 * Handles "get_operator": for the process given by processId, it walks each node ID of that
 * process, loads the node's operators, and writes them all out as one JSON array.
 */
package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到流程中所有节点的操作者列表
 */
public class OperatorListAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processId = WebUtils.getHTTPRequestParameter(req, "processId");
        boolean flag = false;
        // Grouping by node happens only when Boolean.valueOf reads the value as true, as with
        // "true" or "TRUE"; a missing or any other value flattens the result.
        String indexNode = WebUtils.getHTTPRequestParameter(req, "byNode");
        if (indexNode != null) {
            flag = Boolean.valueOf(indexNode).booleanValue();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONArray data = new JSONArray();
        // Without processId an empty array [] is written. A non-numeric process or node ID makes
        // Long.parseLong throw.
        if (processId != null) {
            long process_id = Long.parseLong(processId);
            String[] nodesId = ReportProcessDAO.getInstance().findByID(process_id).getNodesArr();
            for (int i = 0; i < nodesId.length; i++) {
                long node_id = Long.parseLong(nodesId[i]);
                JSONArray ja = ProcessNodeDAO.getInstance().findByID(node_id).getAllOperator();
                // Example: nodes with operators [a,b] and [c] give [[a,b],[c]] when grouped and
                // [a,b,c] when flattened.
                if (flag) {
                    data.put(ja);
                } else {
                    for (int k = 0; k < ja.length(); k++) {
                        data.put(ja.getJSONObject(k));
                    }
                }
            }
        }
        data.write(out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "get_operator";
    }

}
