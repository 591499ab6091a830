// Stand-in for the host's authority: a role that an authentication provider lists.
package com.fr.privilege;

public class Authority {

    private String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
