// Stand-in for the host's session base: the session id, the parameters the session executes with and the template it opened.
package com.fr.web.core;

import com.fr.stable.web.SessionProvider;

import java.util.Map;

public abstract class SessionIDInfor implements SessionProvider {

    protected String sessionID;
    protected Map parameterMap4Execute;

    public String getSessionID() {
        return sessionID;
    }

    public Map getParameterMap4Execute() {
        return parameterMap4Execute;
    }

    /**
     * 打开的模板, 相对<env>/reportlets
     */
    public abstract String getBookPath();
}
