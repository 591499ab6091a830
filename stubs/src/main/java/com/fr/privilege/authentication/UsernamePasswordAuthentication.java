// Stand-in for the host's name and password authentication; a provider marks it root when it is the root manager.
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

public class UsernamePasswordAuthentication implements Authentication {

    private String username;
    private String password;
    private boolean root = false;
    private String[] roles = new String[0];

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }
}
