/*
 * Checks that the current user holds the monitor module privilege, then builds one JSON snapshot
 * and writes it to the response. The snapshot holds a row per current report visit, a count of
 * distinct user names and connection pool info. Visit rows come from a data model whose columns 0
 * to 3 are read as report name, IP, user name and visit start time.
 */
package com.fr.fs.web.service;

import com.fr.data.pool.MemoryConnection;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.cpt.server.ServerVisitStateTableData;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得监控信息
 */
public class FSSetAuthGetMonitorInfoAction extends ActionNoSessionCMD {
	
	/**
	 * Throws NoPrivilegeException before any output is written if the user lacks the monitor
	 * privilege.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasModulePrivilege(userID, FSConstants.MODULEID.MONITOR)){
			throw new NoPrivilegeException();
		}
		JSONObject jo=new JSONObject();
		PrintWriter writer=WebUtils.createPrintWriter(res);
				
		DataModel model = new ServerVisitStateTableData().createDataModel(Calculator.createCalculator());
		JSONArray jsonA = new JSONArray();
		int userCount = 0;
		// tmpIndex is declared outside the inner loop so its final value can be compared with
		// index afterwards.
		for (int index = 0, tmpIndex = 0, len = model.getRowCount(); index < len; index++) {
			JSONObject jsonO = new JSONObject();
			
			int tmpLen = index;
			// Scans earlier rows for the same user name and stops at the first match, so tmpIndex
			// reaches index only when none matches; names A, B, A give userCount 2.
			for(tmpIndex = 0; tmpIndex < tmpLen; tmpIndex++){ //考虑到同一用户多标签
			    if(ComparatorUtils.equals(model.getValueAt(index, 2), model.getValueAt(tmpIndex, 2))){
			        break;
			    }
			}
			if(index == tmpIndex){
			    //不同的用户名或者第一个用户
			    userCount++;
			}
			
			jsonO.put("reportName", model.getValueAt(index, 0));
			String ip = model.getValueAt(index, 1).toString();
            // The IPv6 and IPv4 loopback forms are both shown as "localhost"; other addresses are
            // passed through unchanged.
            if (ComparatorUtils.equals(ip, "0:0:0:0:0:0:0:1") || ComparatorUtils.equals(ip, "127.0.0.1")) {
            	jsonO.put("userIP", "localhost");
            } else {
            	jsonO.put("userIP", model.getValueAt(index, 1));
            }
            String name = model.getValueAt(index, 2).toString();
            User u = UserControl.getInstance().getByUserName(name);
            // Shown as "realname(name)" when a user record exists, otherwise only "(name)".
            String edName = "("+name+")";
			if (u != null) {
				edName = u.getRealname() + edName;
			}
			jsonO.put("userName", edName);
			jsonO.put("visitStartTime", model.getValueAt(index, 3));
			
			jsonA.put(jsonO);
		}
		
		jo.put("visitinfo", jsonA);
		jo.put("userCount", userCount);
		// Pool info is added beside the visit list so one request returns both.
		jo.put("poolinfo", MemoryConnection.getJSONConnectionInfo());
		
		writer.print(jo);
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "sc_get_monitorinfo";
	}

}
