/*
 * Lists the two sign-in modes: standard or OAuth 2.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex;

public enum AuthenticationType {
	STANDARD, OAUTH2
}
