/*
 * Handles "set_general_control_value": parses the value parameter into a single general filter for
 * the current user. It stores the filter as a one-element list under name in the design session.
 * Unlike set_control_value, it does no per-dimension expansion.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.target.filter.GeneralFilter;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetGeneralControlValueAction extends AbstractBIDeziAction {

	public static void main(String[] args) {
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null || !(info instanceof BIDesignSessionIDInfo)){
            return;
        }
		// The user ID is read before parsing so that it can be passed to GeneralFilter.parseFilter
		// together with the JSON.
		long userId = ServiceUtils.getCurrentUserID(req);
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) info;
		String initialValueName = WebUtils.getHTTPRequestParameter(req, "name");
		String config = WebUtils.getHTTPRequestParameter(req, "value");
		JSONObject jo = new JSONObject(config);

		// Wrapping the filter in a list matches the list argument setControlValue takes, which
		// set_control_value fills with one filter per dimension.
		List l = new ArrayList();
		l.add(GeneralFilter.parseFilter(jo, userId));
		session.setControlValue(initialValueName, l);
	}

	@Override
	public String getCMD() {
		return "set_general_control_value";
	}
}
