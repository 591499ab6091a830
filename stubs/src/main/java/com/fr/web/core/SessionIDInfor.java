// Stand-in for the host's session of an opened report: what a session id stands for.
package com.fr.web.core;

public abstract class SessionIDInfor {

    /**
     * 打开的模板, 相对<env>/reportlets
     */
    public abstract String getBookPath();
}
