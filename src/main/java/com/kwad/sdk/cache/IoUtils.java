/*
 * Helpers for the disk cache: hashing a url into a file-safe key, and closing streams without
 * raising.
 */
package com.kwad.sdk.cache;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IoUtils {

    /**
     * The cache key of a url: its MD5 in lowercase hex, which the disk cache accepts as a key.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a byte such as -1 into 255, so each byte prints as
                // exactly two digits and the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform provides MD5 and UTF-8, so callers need not handle a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and a failing close is swallowed, so this can run in a finally block.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
