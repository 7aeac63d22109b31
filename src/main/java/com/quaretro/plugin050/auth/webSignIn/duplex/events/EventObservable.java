package com.quaretro.plugin050.auth.webSignIn.duplex.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one event. An event may be fired on another thread than the one that listens,
 * and a listener may add or remove listeners while the event is fired.
 */
public class EventObservable<T extends EventArgs<?>> {

	private final List<EventListener<T>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(EventListener<T> listener) {
		listeners.add(listener);
	}

	public void removeListener(EventListener<T> listener) {
		listeners.remove(listener);
	}

	public void fire(T args) {
		for (EventListener<T> listener : listeners) {
			listener.eventFired(args);
		}
	}
}
