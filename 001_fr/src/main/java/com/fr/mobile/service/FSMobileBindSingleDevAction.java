/*
 * Sets the passed state of one of a user's devices, identified by the MAC address in a JSON
 * "devinfo" parameter, and then saves FSConfig. Privilege rules are shared with
 * FSMobileBindDevAction through checkManagerFor. Instead of changing the stored entries, it builds
 * a fresh array of copies and replaces the user's entry with it.
 */
package com.fr.mobile.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileBindSingleDevAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "binddev_single";
	}

	@Override
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(request, "username");
        
        //获取当前用户
        String currentUser = FSAuthenticationManager.exAuth4FineServer(request).getUserInfo().getUsername();
        if(StringUtils.isBlank(username)){
            username = currentUser;
        }
        FSMobileBindDevAction.checkManagerFor(request, username, currentUser);

        // devinfo must decode to an object with "macaddress" and "ispassed". For example,
        // {"macaddress":"m1","ispassed":false} turns off device m1.
        JSONObject jo = (JSONObject) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(request, "devinfo"));
		JSONArray devInfoArr = FSConfig.getInstance().getMobileDevInfo().getJSONArray(username);
		JSONArray devInfoArr2 = new JSONArray();
		// Each stored device is copied in order with its old state, except that matching MACs take
		// the requested state. A MAC that is not stored adds nothing, so this command never
		// creates devices.
		for(int i = 0; i < devInfoArr.length(); i ++) {
			FMobileDeviceInfo devInfo = (FMobileDeviceInfo)devInfoArr.get(i);
			boolean isPassed = devInfo.isPassed();
			// The test runs for every entry, so all entries with that MAC change, not only the
			// first.
			if (ComparatorUtils.equals(devInfo.getMacAddress(), jo.getString("macaddress"))) {
				isPassed = jo.getBoolean("ispassed");
			}
			devInfoArr2.put(new FMobileDeviceInfo(devInfo.getMacAddress(), devInfo.getDevName(), isPassed));
		}
		
        FSConfig.getInstance().getMobileDevInfo().put(username, devInfoArr2);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}
}
