/*
 * Links a User to one external account through a sysClass number, the account name, and an access
 * token with its secret, all set through plain setters.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;

public class UserSyn implements Serializable {
	private String id;

	/**
	 * Back-reference to the owning user, so serializing either side writes both.
	 */
	private User user;

	private Integer sysClass;

	private String accessToken;

	/**
	 * Because the class is Serializable, the token and this secret are written along with it
	 * whenever it is serialized.
	 */
	private String accessTokenSecret;

	private String synName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Integer getSysClass() {
		return sysClass;
	}

	public void setSysClass(Integer sysClass) {
		this.sysClass = sysClass;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public String getSynName() {
		return synName;
	}

	public void setSynName(String synName) {
		this.synName = synName;
	}
}
