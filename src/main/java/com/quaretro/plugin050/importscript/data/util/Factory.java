package com.quaretro.plugin050.importscript.data.util;

import java.io.Serializable;

/**
 * A functional interface that can be used to create a new instance.
 *
 * @param <T> the type of object on which it will produce
 */
public interface Factory<T> extends Serializable {

	/**
	 * Provides an instance of the {@link T} type. This object may return the same or equal instance at each
	 * invocation, or it may provide a unique instance.
	 *
	 * @return the instance
	 */
	T get();

}
