/*
 * Event payload holding the object that raised the event, fixed once built.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.events;

public class EventArgs<T> {

	private final T sender;

	public EventArgs(T sender) {
		this.sender = sender;
	}

	public T getSender() {
		return sender;
	}
}
