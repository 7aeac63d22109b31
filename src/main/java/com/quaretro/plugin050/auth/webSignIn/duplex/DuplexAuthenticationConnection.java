/*
 * Carries the address of the server signed in to, together with the values its sign-in page
 * returned: user name, token, authorization code, refresh token, service key and collection. Each
 * field is set on its own with no checks, so a value not yet set reads as null.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex;

/**
 * The Quaretro server signed in to, and what its sign-in page sent back.
 */
public class DuplexAuthenticationConnection {

	private String url;
	private String username;
	/**
	 * Kept in a separate field from authCode; the two values are stored side by side and never
	 * derived from each other here.
	 */
	private String token;
	private String authCode;
	private String refreshToken;
	private String serviceKey;
	private String collection;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}
}
