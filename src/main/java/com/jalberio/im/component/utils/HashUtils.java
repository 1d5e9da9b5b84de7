/*
 * Hashes a string with SHA-1 and renders the digest as lowercase hex, 40 characters for SHA-1's 20
 * bytes.
 */
package com.jalberio.im.component.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {
    public static String sha1(String plainText) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest respDigest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each char to one byte; chars above 0xFF cannot be encoded and are
        // replaced.
        byte[] respBytes = plainText.getBytes("iso-8859-1");
        respDigest.update(respBytes, 0, respBytes.length);
        return toHex(respDigest.digest());
    }

    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // 高4位
            int h = b >>> 4 & 0xf;
            for (int i = 0; i < 2; i++) {
                // Example: byte 0xA3 gives h=10 then 3; 10 maps to 'a'-10+10, which is 'a', and 3
                // to '0'+3, giving "a3".
                sb.append((char) (((h >= 0 && h <= 9) ? '0' : ('a' - 10)) + h));
                // 低4位
                h = b & 0xf;
            }
        }
        return sb.toString();
    }
}
