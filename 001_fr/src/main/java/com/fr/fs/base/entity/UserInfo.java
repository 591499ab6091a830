/*
 * Holds the id, username and password of a logged-in user; they are set once through the
 * constructor and only read afterwards.
 */
package com.fr.fs.base.entity;

/**
 * 登录后的用户信息
 */
public class UserInfo {

    private long id;
    private String username;
    private String password;

    public UserInfo(long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
