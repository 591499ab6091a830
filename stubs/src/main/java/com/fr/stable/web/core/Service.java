// Stand-in for the host's service contract: one service answers one `op` of the report servlet.
package com.fr.stable.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Service {

    /**
     * 本服务处理的op
     */
    public String actionOP();

    /**
     * 处理请求
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception;
}
