/*
 * Handles the "au_tabledata_save" command. It builds a table-backed authentication provider from
 * request parameters, installs it on the shared PrivilegeManager singleton, persists that manager
 * through the current environment, and answers with a localized success text. The order of these
 * steps matters: writeResource saves whatever provider the manager holds at that moment.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthTableSaveAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		this.applyAuthentication(req, res);
		
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
		
		PrintWriter out = WebUtils.createPrintWriter(res);
		out.print(Inter.getLocText("Saved_successfully"));
		out.flush();
		out.close();
	}

	public String getCMD() {
		return "au_tabledata_save";
	}

	public void applyAuthentication(HttpServletRequest req, HttpServletResponse res){
		AuthenticationProvider authenticationProvider = this.buildAuthenticationProvider(req, res);
		PrivilegeManager.getInstance().setAuthenticationProvider(authenticationProvider);
	}
	
    /**
     * Fills the provider's user config (table, user column, password column) from the up_*
     * parameters, its role config from the ur_* parameters, and its password validator's class
     * name from pd_class. Any exception is logged and the provider is still returned with whatever
     * fields were set before the failure. This includes a ClassCastException if the default
     * validator is not a ClassPasswordValidator.
     */
    private AuthenticationProvider buildAuthenticationProvider(HttpServletRequest req, HttpServletResponse response){
    	DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        
    	try{
    		DaoAuthenticationProvider.UserConfig userConfig = provider.getUserConfig();
    		userConfig.tableDataName = WebUtils.getHTTPRequestParameter(req, "up_tabledata");
        	userConfig.usernameField = WebUtils.getHTTPRequestParameter(req, "up_user");
        	userConfig.authenticationField = WebUtils.getHTTPRequestParameter(req, "up_password");
        	
        	DaoAuthenticationProvider.RoleConfig roleConfig = provider.getRoleConfig();
        	// The role config reuses the authenticationField slot to hold the role column name
        	// taken from ur_role.
        	roleConfig.tableDataName = WebUtils.getHTTPRequestParameter(req, "ur_tabledata");
        	roleConfig.usernameField = WebUtils.getHTTPRequestParameter(req, "ur_user");
        	roleConfig.authenticationField = WebUtils.getHTTPRequestParameter(req, "ur_role");
        	
        	ClassPasswordValidator passwordValidator = (ClassPasswordValidator)provider.getPasswordValidator();
        	passwordValidator.setClassName(WebUtils.getHTTPRequestParameter(req, "pd_class"));
        	
    	} catch(Exception exp){
    		FRContext.getLogger().error(exp.getMessage(), exp);
    	}
    	
    	return provider;
    }
}
