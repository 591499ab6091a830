/*
 * Contract for commands run on behalf of a user: PlatformService matches getCMD against the "cmd"
 * parameter and then calls actionCMD4User.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.user.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 给某个用户做的action, 按cmd找到
 */
public interface UserActionCMD {

	public String getCMD();

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo user, Object extra) throws Exception;
}
