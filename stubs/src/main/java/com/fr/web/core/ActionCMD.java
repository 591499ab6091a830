// Stand-in for the host's command contract: an action picked by the `cmd` parameter, given the session id.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ActionCMD {

    public String getCMD();

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
