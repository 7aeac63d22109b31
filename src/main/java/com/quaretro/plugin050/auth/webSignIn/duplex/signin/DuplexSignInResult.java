/*
 * Holds what a duplex sign-in returns: user name, service key, collection, access token and
 * authorization code. The constructor sets each value once and does no checks, so any of them may
 * be null. Getters then read the values back.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin;

public class DuplexSignInResult {
	private final String username;
	private final String serviceKey;
	private final String collection;
	private final String accessToken;
	private final String authCode;

	public DuplexSignInResult(String username, String serviceKey, String collection, String accessToken, String authCode) {
		this.username = username;
		this.serviceKey = serviceKey;
		this.collection = collection;
		this.accessToken = accessToken;
		this.authCode = authCode;
	}

	public String getUsername() {
		return username;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public String getCollection() {
		return collection;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return null;
	}

	public String getAuthCode() {
		return authCode;
	}
}
