// Stand-in for the host's weblet: what a page request names (a reportlet, an embedded template), turned into a session.
package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Weblet {

    SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameters) throws Exception;

    /**
     * 处理一个页面请求: 建会话, 输出页面
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
