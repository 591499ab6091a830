// Stand-in for the host's privilege vote: the keeper's answer whether a caller may go on.
package com.fr.privilege.base;

public class PrivilegeVote {

    public static final PrivilegeVote ALLOW = new PrivilegeVote(true, "allowed");
    public static final PrivilegeVote NOT_LOGIN = new PrivilegeVote(false, "not logged in");

    private boolean allowed;
    private String reason;

    private PrivilegeVote(boolean allowed, String reason) {
        this.allowed = allowed;
        this.reason = reason;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public String getReason() {
        return reason;
    }
}
