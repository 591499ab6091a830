/*
 * Forwards the "operation" parameter as an op to cluster services and writes every reply into one
 * HTML page. With a "target" name only that service is asked; otherwise each configured service
 * except this server is asked. ClusterAction.initServices runs for the request before any lookup
 * or send. A failed send is printed in red under that service's name, and the loop goes on to the
 * next service.
 */
package com.fr.web.core.action;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群操作: 把参数operation作为op发给参数target指定的服务器, 没有target时发给其它所有的服务器, 输出各自的回复
 */
public class ClusterOperationAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "cluster_operation";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		ClusterAction.getInstance().initServices(req);
		String op = WebUtils.getHTTPRequestParameter(req, "operation");
		String targetName = WebUtils.getHTTPRequestParameter(req, "target");

		ClusterService[] targets;
		if (targetName != null) {
			ClusterService target = ClusterConfigManager.getInstance().getService(targetName);
			// An unknown target name gives an empty array, so the page shows the not-found message
			// instead of failing.
			targets = target == null ? new ClusterService[0] : new ClusterService[]{target};
		} else {
			targets = ClusterConfigManager.getInstance().getServices();
		}

		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print("<html><body>");
		if (targets.length == 0) {
			pw.print("<font color='red'>Can not find the target Service.</font><br/>");
		}
		ClusterService self = ClusterAction.getInstance().getSelfService();
		for (int i = 0; i < targets.length; i++) {
			// This server is skipped only when broadcasting; a target named explicitly is asked
			// even if it is this server.
			if (targets[i] == self && targetName == null) {
				continue;
			}
			pw.print(targets[i].getServiceName() + ":<br/>");
			try {
				pw.print(ClusterAction.sendOperation(targets[i], op));
			} catch (IOException e) {
				pw.print("<font color='red'>" + e.getMessage() + "</font>");
			}
			pw.print("<br/>");
		}
		pw.print("</body></html>");
		pw.flush();
		pw.close();
	}
}
