/*
 * Holds the query-parameter names for an OAuth 2.0 authorization request, including the PKCE
 * code_challenge and a non-standard forceSignIn flag.
 */
package com.quaretro.plugin050.auth.webSignIn;

public class Oauth2ParamsConstants {

	public static final String PARAM_CLIENT_ID = "client_id";
	public static final String PARAM_REDIRECT_URI = "redirect_uri";
	public static final String PARAM_STATE = "state";
	public static final String PARAM_CODE_CHALLENGE = "code_challenge";
	public static final String PARAM_FORCE_SIGN_IN = "forceSignIn";
	public static final String PARAM_RESPONSE_TYPE = "response_type";
}
