/*
 * Pairs a duplex authentication connection with a new random identifier for one sign-in attempt.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin;

import com.quaretro.plugin050.auth.webSignIn.duplex.DuplexAuthenticationConnection;

import java.util.UUID;

public class DuplexSignInContext {

	final DuplexAuthenticationConnection connection;

	final String authenticationId;

	public DuplexSignInContext(DuplexAuthenticationConnection connection) {
		this.connection = connection;
		// The four hyphens of a random UUID become underscores, so the id keeps all 36 characters,
		// with underscores at positions 9, 14, 19 and 24.
		this.authenticationId = UUID.randomUUID()
				.toString()
				.replace("-", "_");
	}

	public DuplexAuthenticationConnection getConnection() {
		return connection;
	}

	public String getAuthenticationId() {
		return this.authenticationId;
	}
}
