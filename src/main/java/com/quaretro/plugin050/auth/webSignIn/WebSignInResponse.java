/*
 * Holds what the web sign-in returns once a user is signed in: the user name, access and refresh
 * tokens, when access ends and a service key. It has plain get/set properties with no checks, so
 * any value not set stays null.
 */
package com.quaretro.plugin050.auth.webSignIn;

import java.util.Date;

/**
 * What the web sign-in gives the program once the user is signed in.
 */
public class WebSignInResponse {

	private String username;
	private String accessToken;
	private String refreshToken;
	/**
	 * The Date is stored and returned as given, with no copy, so a caller that changes the object
	 * also changes this response.
	 */
	private Date expirationDate;
	private String serviceKey;
	private String clientSecret;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}

	public String getClientSecret() {
		return clientSecret;
	}
}
