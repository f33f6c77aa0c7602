/*
 * Computes MD5 digests in two forms: a string's UTF-8 bytes as a 32-character lowercase hex
 * string, and a file's contents as the raw 16-byte digest, read in 8 KB chunks.
 */
package com.kwai.chat.components.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Utils() {
    }

    /**
     * 字符串UTF-8字节的MD5，小写十六进制；null按""处理
     */
    public static String getMd5Digest(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((input == null ? "" : input).getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so >> 4 sign-extends; the mask keeps only the high nibble,
                // e.g. 0xAB gives 0x0a, written as 'a', then 'b' from the low nibble below.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is unavailable, the caller gets an empty string instead of an
            // exception.
            return "";
        }
    }

    /**
     * 文件内容的16字节MD5
     */
    public static byte[] getFileMD5Digest(String path) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
        }
        return md.digest();
    }
}
