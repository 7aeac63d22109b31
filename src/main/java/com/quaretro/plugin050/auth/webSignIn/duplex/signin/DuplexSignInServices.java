/*
 * Runs one browser-driven sign-in round: it starts a local HTTP listener, hands the waiting
 * context to the caller, blocks until the listener shuts down, then copies the received
 * credentials onto the connection. Cancellation, a successful result and a reported error each end
 * the wait by stopping the server, which is what lets the join return. Only the AUTHENTICATED
 * outcome changes the connection, and only ERROR raises an exception.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin;

import com.quaretro.plugin050.auth.webSignIn.duplex.CancellationToken;
import com.quaretro.plugin050.auth.webSignIn.duplex.DuplexAuthenticationConnection;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.WaitingForDuplexSignInResultContext;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.WaitingForDuplexSignInResultHTTPServer;
import com.quaretro.plugin050.auth.webSignIn.exceptions.DuplexSignInException;
import com.quaretro.plugin050.auth.webSignIn.exceptions.DuplexSignInRuntimeException;

import java.util.function.Consumer;

public class DuplexSignInServices {

	/**
	 * Blocks the calling thread until the listener stops. It returns with the connection untouched
	 * if the token is already cancelled, if start reports a server already running, or if the
	 * round ends cancelled.
	 */
	public void authenticate(DuplexAuthenticationConnection connection, CancellationToken cancellationToken, Consumer<WaitingForDuplexSignInResultContext> runBeforeWaitingForResponse) {
		if (cancellationToken.isCancelled()) {
			return;
		}
		WaitingForDuplexSignInResultHTTPServer authServer = new WaitingForDuplexSignInResultHTTPServer();

		try {
			DuplexSignInContext duplexSignInContext = new DuplexSignInContext(connection);
			WaitingForDuplexSignInResultContext waitingForDuplexSignInResultContext = authServer.start(
					duplexSignInContext);

			// Cancelling stops the server and sets CANCELLED, so the join below returns and the
			// state check leaves the connection unchanged.
			if (!cancellationToken.isCancelled()) {
				cancellationToken.addCancellationRequestedListener(args -> {
					if (waitingForDuplexSignInResultContext.isRunning()) {
						waitingForDuplexSignInResultContext.cancel();
					}
				});
			}

			// Stopping here on AUTHENTICATED or ERROR is what releases the join below; without it
			// only a cancellation would end the wait.
			waitingForDuplexSignInResultContext.addAuthenticationStateChangedListener(
					args -> {
						WaitingForDuplexSignInResultContext.AuthenticationState authenticationState = args.getAuthenticationState();
						if (authenticationState == WaitingForDuplexSignInResultContext.AuthenticationState.AUTHENTICATED
							|| authenticationState == WaitingForDuplexSignInResultContext.AuthenticationState.ERROR) {
							waitingForDuplexSignInResultContext.stop();
						}
					});

			// Runs after both listeners are registered, so a result that arrives right after the
			// caller acts on the context still stops the server.
			runBeforeWaitingForResponse.accept(waitingForDuplexSignInResultContext);

			// Returns at once if the server has already stopped or failed to start.
			authServer.join();

			// A CANCELLED or still AUTHENTICATING state falls through with no change and no
			// exception.
			WaitingForDuplexSignInResultContext.AuthenticationState authenticationState = waitingForDuplexSignInResultContext.getAuthenticationState();
			if (authenticationState == WaitingForDuplexSignInResultContext.AuthenticationState.AUTHENTICATED) {
				DuplexSignInResult duplexSignInResult = waitingForDuplexSignInResultContext.getAuthenticationResult();

				connection.setCollection(duplexSignInResult.getCollection());
				connection.setUsername(duplexSignInResult.getUsername());
				connection.setToken(duplexSignInResult.getAccessToken());
				connection.setAuthCode(duplexSignInResult.getAuthCode());
				connection.setRefreshToken(duplexSignInResult.getRefreshToken());
				connection.setServiceKey(duplexSignInResult.getServiceKey());
			} else if (authenticationState == WaitingForDuplexSignInResultContext.AuthenticationState.ERROR) {
				// The message is the error string posted to the failure endpoint.
				throw new DuplexSignInRuntimeException.FailedAuthentication_DuplexSignInRuntimeException(waitingForDuplexSignInResultContext.getError());
			}
		} catch (DuplexSignInException.ServerIsAlreadyRunning_DuplexSignInException ignored) {

		}
	}
}
