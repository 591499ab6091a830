// Stand-in for the host's session contract: what the session table keeps under a session id.
package com.fr.stable.web;

public interface SessionProvider {

    String getSessionID();

    /**
     * 会话关闭时放掉它占着的东西
     */
    void release();
}
