// Stand-in for the host's weblet: what a page request names (a reportlet, an embedded template), turned into a session.
package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface Weblet {

    SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameters) throws Exception;
}
