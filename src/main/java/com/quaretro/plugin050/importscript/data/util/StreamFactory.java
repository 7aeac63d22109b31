/*
 * Builds a Closeable resource of type T from a path string; building it may throw IOException.
 */
package com.quaretro.plugin050.importscript.data.util;

import java.io.Closeable;
import java.io.IOException;

public interface StreamFactory<T extends Closeable> {

    T create(String path)
            throws IOException;
}
