/*
 * Marker interface that declares no methods, so implementing it adds no behaviour.
 */
package com.quaretro.plugin050.importscript.data.util;

public interface ImportContent {
}
