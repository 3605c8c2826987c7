/*
 * Computes the MD5 digest of a string and renders it as lower-case hex.
 */
package com.base.util.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes, always 32 characters.
     */
    public static String getMD5String(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The shift keeps the byte's sign, so the mask is needed: byte 0xab is -85, -85 >> 4
            // is -6, and -6 & 0xf is 10, which selects 'a'. The low nibble 0xb then selects 'b'.
            hex[i * 2] = HEX[(digest[i] >> 4) & 0xf];
            hex[i * 2 + 1] = HEX[digest[i] & 0xf];
        }
        return new String(hex);
    }
}
