/*
 * Reads the login name and password from a request at construction, checking request parameters
 * first and cookies second.
 */
package com.fr.fs.web;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 请求带来的用户名和密码: 参数fr_username, fr_password, 没有参数时取同名的cookie
 */
public class UserInfo {

    private String userName;
    private String password;

    public UserInfo(HttpServletRequest req) {
        userName = read(req, "fr_username");
        password = read(req, "fr_password");
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    private static String read(HttpServletRequest req, String name) {
        String value = WebUtils.getHTTPRequestParameter(req, name);
        Cookie[] cookies = req.getCookies();
        // The loop stops at the first cookie with that name, and does not run at all when the
        // parameter was present or the request has no cookies.
        for (int i = 0; value == null && cookies != null && i < cookies.length; i++) {
            if (name.equals(cookies[i].getName())) {
                value = cookies[i].getValue();
            }
        }
        return value;
    }
}
