/*
 * Hashes a three-byte file with SHA-1 through HashingService in each HashingEncoding, and checks
 * that a file that can't be read raises HashingServiceException.
 */
package com.quaretro.plugin050.importscript.data.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quaretro.plugin050.importscript.exceptions.HashingServiceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HashingServiceTest {

    @Test
    void sha1OfAFileInEachEncoding(@TempDir Path folder) throws Exception {
        File file = Files.write(folder.resolve("abc.txt"), "abc".getBytes(StandardCharsets.US_ASCII)).toFile();

        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", HashingService.forSHA1(null, HashingEncoding.BASE64).getHashFromFile(file));
        // The Base64 and URL-safe results differ only where '+' becomes '-', as the URL-safe
        // alphabet requires.
        assertEquals("qZk-NkcGgWq6PiVxeFDCbJzQ2J0=",
                HashingService.forSHA1(null, HashingEncoding.BASE64_URL_ENCODED).getHashFromFile(file));
        // SHA-1's 20 bytes are 160 bits, exactly 32 Base32 characters of 5 bits each, so there is
        // no padding.
        assertEquals("VGMT4NSHA2AWVOR6EVYXQUGCNSONBWE5", HashingService.forSHA1(null, HashingEncoding.BASE32).getHashFromFile(file));
    }

    @Test
    void unreadableFileFails(@TempDir Path folder) {
        HashingService hashingService = HashingService.forSHA1(null, HashingEncoding.BASE64_URL_ENCODED);
        // A file that doesn't exist comes out as the checked HashingServiceException.
        assertThrows(HashingServiceException.class, () -> hashingService.getHashFromFile(folder.resolve("missing").toFile()));
    }
}
