/*
 * Handles "set_bind_widget_value": parses the config parameter as JSON and stores a drill filter
 * in the design session under the widget name. The filter class follows the shape of widget_value.
 * The whole JSON object, not just the value, is handed to the filter to parse.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.cube.engine.store.filter.FilterTargetForDrill;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetBindWidgetValueAction extends AbstractBIDeziAction {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null || !(info instanceof BIDesignSessionIDInfo)) {
            return;
        }
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) info;
        String config = WebUtils.getHTTPRequestParameter(req, "config");
        if (config == null) {
            return;
        }
        JSONObject jo = new JSONObject(config);
        // Both keys are required; a config that lacks either one is read but stores nothing.
        if (jo.has("widget_name") && jo.has("widget_value")) {
            String parameterName = jo.getString("widget_name");
            Object parameterValue = jo.get("widget_value");
            FilterDimensionForDrill filter= null;
            // An array value such as ["a","b"] yields a FilterDimensionForDrill. Any other value,
            // such as a number or an object, yields a FilterTargetForDrill, which the assignment
            // shows is a subclass.
            if (parameterValue instanceof JSONArray) {
                filter = new FilterDimensionForDrill();
            } else {
                filter = new FilterTargetForDrill();
            }
            filter.parseJSON(jo);
            session.setBindWidgeValue(parameterName, filter);
        }
    }

    @Override
    public String getCMD() {
        return "set_bind_widget_value";
    }

}
