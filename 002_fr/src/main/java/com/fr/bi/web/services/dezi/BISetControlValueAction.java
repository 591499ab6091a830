/*
 * Handles "set_control_value": builds one filter from the value parameter, then derives a target
 * filter from it for each dimension listed in the config parameter. The resulting list is stored
 * in the design session under name. createNewFilter picks the filter class from the numeric type
 * field and fills it from the same JSON. A missing or unknown type stores nothing.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.result.filter.DateDeltraFilter;
import com.fr.bi.cube.engine.result.filter.DateMonthFilter;
import com.fr.bi.cube.engine.result.filter.DateSeasonFilter;
import com.fr.bi.cube.engine.result.filter.DateYearFilter;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.result.filter.NumberFieldFilter;
import com.fr.bi.cube.engine.result.filter.StringFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetControlValueAction extends AbstractBIDeziAction {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
		if (info == null || !(info instanceof BIDesignSessionIDInfo)) {
			return;
		}
		BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) info;
		String initialValueName = WebUtils.getHTTPRequestParameter(req, "name");
		String dimensions = WebUtils.getHTTPRequestParameter(req, "config");
		String config = WebUtils.getHTTPRequestParameter(req, "value");
		JSONObject jo = new JSONObject(config);

		// A null filter means the type was not 0 to 6, so setControlValue is never reached and the
		// session keeps its previous value for this name.
		NodeFilter filter = createNewFilter(jo);
		if (filter == null) {
			return;
		}
		// Each array element is parsed as a column and yields its own target filter, so three
		// dimensions give a list of three, and an empty array stores an empty list.
		JSONArray ja = new JSONArray(dimensions);
		List dimensionFilters = new ArrayList();
		for (int i = 0, size = ja.length(); i < size; i++) {
			BIDataColumn dim = new BIDataColumn();
			dim.parseJSON(ja.getJSONObject(i));
			dimensionFilters.add(filter.createTargetFilter(dim.createColumnKey()));
		}
		session.setControlValue(initialValueName, dimensionFilters);
	}

	private static NodeFilter createNewFilter(JSONObject jo) throws Exception {
		// -1 marks a missing type; it falls to the default case and the method returns null.
		int type = -1;
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		NodeFilter filter = null;
		switch (type) {
		// Types 0 and 6 share StringFilter; for example, type 3 yields DateMonthFilter and type 5
		// yields NumberFieldFilter.
		case 0:
		case 6:
			filter = new StringFilter();
			break;
		case 1:
			filter = new DateYearFilter();
			break;
		case 2:
			filter = new DateSeasonFilter();
			break;
		case 3:
			filter = new DateMonthFilter();
			break;
		case 4:
			filter = new DateDeltraFilter();
			break;
		case 5:
			filter = new NumberFieldFilter();
			break;
		default:
			break;
		}
		// parseJSON receives the whole object, including type, so each filter reads its own
		// settings from the same JSON.
		if (filter != null) {
			filter.parseJSON(jo);
		}
		return filter;
	}

	@Override
	public String getCMD() {
		return "set_control_value";
	}
}
