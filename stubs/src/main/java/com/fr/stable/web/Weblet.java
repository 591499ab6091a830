// Stand-in for the host's weblet: what a page request runs and the session it opens.
package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Weblet {

    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;

    void setTplPath(String tplPath);

    void setParameterMap(Map parameterMap);

    boolean isSessionOccupy();

    SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameterMap) throws Exception;
}
