/*
 * Set once in the constructor and only read afterwards.
 */
package com.fr.web.core.action.user;

/**
 * 发出请求的用户, 没有登录时名字为null
 */
public class UserInfo {

	private String username;

	public UserInfo(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
