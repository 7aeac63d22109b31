/*
 * Lets one party request cancellation and others hear of it once. Listeners register with the
 * token, and cancel() raises a CancellationRequestedArgs event through a private observable. It
 * then sets the flag, so later calls do nothing.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex;

import com.quaretro.plugin050.auth.webSignIn.duplex.events.EventArgs;
import com.quaretro.plugin050.auth.webSignIn.duplex.events.EventListener;
import com.quaretro.plugin050.auth.webSignIn.duplex.events.EventObservable;

public class CancellationToken {

	private boolean isCancelled = false;

	private final CancellationRequestedObservable observable = new CancellationRequestedObservable();

	public void addCancellationRequestedListener(CancellationRequestedListener listener) {
		this.observable.addListener(listener);
	}

	public void removeCancellationRequestedListener(CancellationRequestedListener listener) {
		this.observable.removeListener(listener);
	}

	public void cancel() {
		// Listeners run before the flag is set, so isCancelled() still returns false inside them.
		// Only the first call fires the event.
		if (!this.isCancelled()) {
			this.observable.fire(new CancellationRequestedArgs(this));
			this.isCancelled = true;
		}
	}

	public boolean isCancelled() {
		return this.isCancelled;
	}

	public static class CancellationRequestedArgs extends EventArgs<CancellationToken> {
		public CancellationRequestedArgs(CancellationToken sender) {
			super(sender);
		}
	}

	private class CancellationRequestedObservable extends EventObservable<CancellationRequestedArgs> {
	}

	public interface CancellationRequestedListener extends EventListener<CancellationRequestedArgs> {
	}
}
