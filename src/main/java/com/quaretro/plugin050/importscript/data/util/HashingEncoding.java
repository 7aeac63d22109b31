/*
 * Lists three text encodings: Base64, a URL-encoded form of Base64, and Base32.
 */
package com.quaretro.plugin050.importscript.data.util;

public enum HashingEncoding {
    BASE64, BASE64_URL_ENCODED, BASE32
}
