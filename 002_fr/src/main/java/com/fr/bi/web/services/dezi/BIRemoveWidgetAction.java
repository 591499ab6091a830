/*
 * Handles "widget_remove": given widgetName, it drops the widget's bound value, the book with the
 * same name, and the widget itself from the session's report. All three removals use the one name,
 * so a book is removed only when it shares the widget's name.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveWidgetAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null || !(info instanceof BIDesignSessionIDInfo)){
            return;
        }
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) info;
		String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
		// A missing widgetName leaves the session unchanged and writes nothing.
		if (widgetName == null) {
			return;
		}
		session.removeBindWidgetValue(widgetName);
		session.removeBookByName(widgetName);
		session.getBIReport().removeWidget(widgetName);
	}

	@Override
	public String getCMD() {
		return "widget_remove";
	}
}
