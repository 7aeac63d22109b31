/*
 * Hashes a whole file with SHA-1 and writes the 20-byte digest in the encoding chosen at creation:
 * URL-safe Base64, Base32, or standard Base64 for any other value. The constructor is private, so
 * instances come from forSHA1.
 */
package com.quaretro.plugin050.importscript.data.util;

import com.quaretro.plugin050.importscript.exceptions.HashingServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Computes the hash of a file's content, which the server's vault computes the same way.
 */
public class HashingService {

    private final HashingEncoding encoding;

    private HashingService(HashingEncoding encoding) {
        this.encoding = encoding;
    }

    /**
     * @param ioServices not used
     * @param encoding   how the SHA-1 digest is written
     */
    public static HashingService forSHA1(Object ioServices, HashingEncoding encoding) {
        return new HashingService(encoding);
    }

    public String getHashFromFile(File file) throws HashingServiceException {
        byte[] digest;
        // DigestUtils.sha1 reads the stream to its end, and the stream is closed afterwards even
        // when reading fails.
        try (InputStream inputStream = Files.newInputStream(file.toPath())) {
            digest = DigestUtils.sha1(inputStream);
        } catch (IOException e) {
            throw new HashingServiceException("Cannot read " + file, e);
        }
        // For the 20-byte digest, either Base64 form gives 28 characters ending in one '=' pad,
        // and Base32 gives 32 characters with no pad.
        switch (encoding) {
            case BASE64_URL_ENCODED:
                return Base64.getUrlEncoder().encodeToString(digest);
            case BASE32:
                return new Base32().encodeToString(digest);
            default:
                // Any other encoding value falls back to standard Base64, which uses '+' and '/'.
                return Base64.getEncoder().encodeToString(digest);
        }
    }
}
