/*
 * Answers the cluster_info command with a small HTML page. The page shows this server's cluster
 * info and then the main server's info, both printed through ClusterAction.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群信息: 本服务器和主服务器
 */
public class ClusterInfoAction extends ActionNoSessionCMD {

	/**
	 * The cmd value that selects this action.
	 */
	public String getCMD() {
		return "cluster_info";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Runs ClusterAction's initServices with this request before any info is printed.
		ClusterAction.getInstance().initServices(req);

		// The page body is the self info followed by the main service info, inside html and body
		// tags.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print("<html><body>");
		ClusterAction.printSelfInfo(pw);
		ClusterAction.printMainServiceInfo(pw);
		pw.print("</body></html>");
		// Flushes and closes the writer, so the response is complete when the method returns.
		pw.flush();
		pw.close();
	}
}
