/*
 * Switches the server-wide device-binding requirement on or off, and only root or a mobile manager
 * may do so. The flag lives in FSConfig and is saved immediately. Turning it on also returns the
 * whole device map so the manager sees every user's devices.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileBindOrUnBindDevAction extends ActionNoSessionCMD {
    
    public String getCMD() {
        return "bindorunbind";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	Authentication auth = AuthenticationFactory.exAuth4CommonAccess(request);
    	long userID  = ServiceUtils.getCurrentUserID(request);
    	
    	// Because && binds tighter than ||, this reads as (auth is root) or (module privilege). A
    	// null auth falls through to the privilege check.
    	if(auth!=null && auth.isRoot() || ModuleControl.getInstance().hasMobileManagerPrivilege(userID)) {
            // Only the exact string "true" binds. Any other value, or a missing parameter,
            // unbinds.
            if(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "bind"), "true")) {
                FSConfig.getInstance().setMobiledevbind(true);
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
                PrintWriter writer = WebUtils.createPrintWriter(response);
                // The response is the map's string form and holds the devices of all users, not
                // just the caller's.
                writer.print(FSConfig.getInstance().getMobileDevInfo().toString());
                writer.flush();
                writer.close();
            } else {
                FSConfig.getInstance().setMobiledevbind(false);
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            }        	
    	}else{
    		throw new NoPrivilegeException();
    	}
    }
}
