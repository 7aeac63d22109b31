/*
 * Callback contract: eventFired receives the typed arguments each time the event fires.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.events;

public interface EventListener<T extends EventArgs<?>> {
	void eventFired(T args);
}
