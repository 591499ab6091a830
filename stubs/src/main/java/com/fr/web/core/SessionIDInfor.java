// Stand-in for the host's session base: the session id and the parameters the session executes with.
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
}
