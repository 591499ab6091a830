/*
 * Marks a user's mobile devices as passed in the shared FS configuration and saves the change. The
 * target user defaults to the caller. Acting on another user's devices goes through
 * checkManagerFor, which FSMobileBindSingleDevAction also calls. The user's device array is read
 * from the config map and then updated in place or extended. It is put back under the user name,
 * and then the whole FSConfig is written out.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileBindDevAction extends ActionNoSessionCMD{

	@Override
	public String getCMD() {
		return "binddev";
	}

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String username = WebUtils.getHTTPRequestParameter(request, "username");
        
        //获取当前用户
        String currentUser = FSAuthenticationManager.exAuth4FineServer(request).getUserInfo().getUsername();
        if(StringUtils.isBlank(username)){
            username = currentUser;
        }
        // The check runs before any device parameter is read or any config is touched, so a
        // refused request changes nothing.
        checkManagerFor(request, username, currentUser);

        String macaddress = WebUtils.getHTTPRequestParameter(request, "macaddress");
        String devname = WebUtils.getHTTPRequestParameter(request, "devname");
        
        JSONArray devInfoArr = new JSONArray();
        // Any exception from the lookup or the cast leaves the user with an empty list instead of
        // failing the request.
        try {
        	devInfoArr = (JSONArray)FSConfig.getInstance().getMobileDevInfo().get(username);
        } catch (Exception e) {
        	devInfoArr = new JSONArray();
        }
        
        // Unless both a MAC address and a device name are sent, every device already stored for
        // the user is passed. With an empty list nothing changes, but the entry is still written
        // back.
        if(StringUtils.isBlank(macaddress) || StringUtils.isBlank(devname)){
            //没有设备信息传来则全部设置为true
            for(int i = 0; i < devInfoArr.length(); i ++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo)devInfoArr.get(i);
                devInfo.setPassed(true);
            }
        } else {
            boolean isExist = false;
            for(int i = 0; i < devInfoArr.length(); i ++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo)devInfoArr.get(i);
                // Devices are matched by MAC address alone, and the loop stops at the first hit.
                // The device name sent is not stored for an existing entry.
                if(ComparatorUtils.equals(devInfo.getMacAddress(), macaddress)) {
                    isExist = true;
                    devInfo.setPassed(true);
                    break;
                }
            }
            if(!isExist) {
                // A new MAC is appended already passed. For example, binding "aa" when "bb" and
                // "cc" are stored leaves three entries, and "aa" is passed.
                devInfoArr.put(new FMobileDeviceInfo(macaddress, devname, true));
            }
        }
        
        FSConfig.getInstance().getMobileDevInfo().put(username, devInfoArr);
        // writeResource saves the whole FSConfig, including the device map changed just above.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * Another user's devices are bound only by root or a holder of the mobile module, as for bindorunbind.
     */
    static void checkManagerFor(HttpServletRequest request, String username, String currentUser) throws Exception {
        // Acting on one's own name needs no further privilege.
        if(ComparatorUtils.equals(username, currentUser)) {
            return;
        }
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(request);
        // Otherwise the caller must be root or hold the mobile manager privilege for the user ID
        // taken from the request. If auth is null, only the module privilege counts.
        if(!(auth != null && auth.isRoot() || ModuleControl.getInstance().hasMobileManagerPrivilege(ServiceUtils.getCurrentUserID(request)))) {
            throw new NoPrivilegeException();
        }
    }
}
