/*
 * Holds the shared state of one pending sign-in: the current state, the received result or error,
 * and the server it runs on. The HTTP resource calls completeAuthentication or failAuthentication,
 * and the cancellation token calls cancel. Each of these routes through one setter that fires a
 * state-changed event only when the state really changes, and the sign-in service listens for that
 * event to stop the server.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result;

import com.quaretro.plugin050.auth.webSignIn.duplex.events.EventArgs;
import com.quaretro.plugin050.auth.webSignIn.duplex.events.EventListener;
import com.quaretro.plugin050.auth.webSignIn.duplex.events.EventObservable;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.DuplexSignInContext;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.DuplexSignInResult;

import java.net.URI;

public class WaitingForDuplexSignInResultContext {

	/**
	 * Stays null until completeAuthentication runs.
	 */
	private DuplexSignInResult duplexSignInResult;
	private AuthenticationState authenticationState;

	private final DuplexSignInContext duplexSignInContext;

	private final WaitingForDuplexSignInResultHTTPServer server;
	private final AuthenticationStateChangedObservable authenticationStateChangedObservable;

	/**
	 * Stays null unless failAuthentication runs.
	 */
	private String error;

	/**
	 * AUTHENTICATING is the initial state that the server's start passes in.
	 */
	public enum AuthenticationState {
		AUTHENTICATING, AUTHENTICATED, CANCELLED, ERROR
	}

	public WaitingForDuplexSignInResultContext(DuplexSignInContext duplexSignInContext,
											   WaitingForDuplexSignInResultHTTPServer server,
											   AuthenticationState authenticationState) {
		this.duplexSignInContext = duplexSignInContext;
		this.server = server;
		this.authenticationState = authenticationState;
		this.authenticationStateChangedObservable = new AuthenticationStateChangedObservable();
	}

	public DuplexSignInContext getDuplexSignInContext() {
		return duplexSignInContext;
	}

	/**
	 * Returns without waiting; the server's shutdown runs on a separate thread.
	 */
	public void stop() {
		server.stop();
	}

	public boolean isRunning() {
		return server.isRunning();
	}

	public URI getUri() {
		return server.getUri();
	}

	/**
	 * Listeners for CANCELLED see the server already asked to stop, and the service's own listener
	 * ignores this state, so no second stop is issued.
	 */
	public void cancel() {
		stop();
		this.setAuthenticationState(AuthenticationState.CANCELLED);
	}

	/**
	 * The result is stored before the state changes, so listeners reacting to AUTHENTICATED can
	 * already read it.
	 */
	public void completeAuthentication(DuplexSignInResult duplexSignInResult) {
		this.duplexSignInResult = duplexSignInResult;
		this.setAuthenticationState(AuthenticationState.AUTHENTICATED);
	}

	/**
	 * The error is set before the state changes, so listeners reacting to ERROR can already read
	 * it.
	 */
	public void failAuthentication(String error) {
		this.error = error;
		this.setAuthenticationState(AuthenticationState.ERROR);
	}

	public AuthenticationState getAuthenticationState() {
		return this.authenticationState;
	}

	/**
	 * Events fire only on a real change: completing twice stores the second result but notifies
	 * only once.
	 */
	private void setAuthenticationState(AuthenticationState authenticationState) {
		if (authenticationState != this.authenticationState) {
			this.authenticationState = authenticationState;
			this.authenticationStateChangedObservable.fire(new AuthenticationStateChangedArgs(this, authenticationState));
		}
	}

	public void addAuthenticationStateChangedListener(AuthenticationStateChangedListener listener) {
		this.authenticationStateChangedObservable.addListener(listener);
	}

	public void removeAuthenticationStateChangedListener(AuthenticationStateChangedListener listener) {
		this.authenticationStateChangedObservable.removeListener(listener);
	}

	public WaitingForDuplexSignInResultHTTPServer getServer() {
		return server;
	}

	public String getError() {
		return error;
	}

	public DuplexSignInResult getAuthenticationResult() {
		return duplexSignInResult;
	}

	public String getAuthenticationId() {
		return duplexSignInContext.getAuthenticationId();
	}

	/**
	 * Carries the state as it was when the event fired, which may differ from the context's field
	 * if it changed again since.
	 */
	public static class AuthenticationStateChangedArgs extends EventArgs<WaitingForDuplexSignInResultContext> {
		private final AuthenticationState authenticationState;

		public AuthenticationStateChangedArgs(WaitingForDuplexSignInResultContext sender, AuthenticationState authenticationState) {
			super(sender);
			this.authenticationState = authenticationState;
		}

		public AuthenticationState getAuthenticationState() {
			return this.authenticationState;
		}
	}

	/**
	 * Private, so listeners can only be attached through the context's add and remove methods.
	 */
	private class AuthenticationStateChangedObservable extends EventObservable<AuthenticationStateChangedArgs> {
	}

	public interface AuthenticationStateChangedListener extends EventListener<AuthenticationStateChangedArgs> {
	}
}
