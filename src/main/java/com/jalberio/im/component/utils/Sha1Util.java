/*
 * Hashes input with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters. getSha1
 * takes raw bytes; SHA1 first turns a string into bytes as ISO-8859-1 and then formats the digest
 * through convertToHex.
 */
package com.jalberio.im.component.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
    /**
     * 用SHA1算法生成十六进制摘要
     * @param decript  待计算摘要的字节
     * @throws NoSuchAlgorithmException
     */
    public static String getSha1(byte[] decript) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] digest_bytes = digest.digest(decript);

        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < digest_bytes.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first one keeps the zero
            // padding: 0x0a becomes 266, which is "10a" and then "0a".
            hexString.append(Integer.toString((digest_bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    /** 
     * 转换字节数组为十六进制字串 
     *  
     * @param in 
     *            字节数组 
     * @return 十六进制字串 
     */
    private static String convertToHex(byte[] in) {
        StringBuilder out = new StringBuilder();
        for (byte b : in) {
            // Starts with the high nibble; after the first append, the inner loop reloads d with
            // the low nibble for its second pass.
            int d = (b >>> 4) & 0x0f;
            for (int i = 0; i < 2; i++) {
                if (d >= 0 && d <= 9) {
                    d += 48;
                } else {
                    d -= 10;
                    // Values 10 to 15 map to 'a' to 'f': 12 - 10 + 97 = 99, which is 'c'.
                    d += 97;
                }
                out.append((char)d);
                d = b & 0x0f;
            }
        }
        return out.toString();
    }
    public static String SHA1(String decript) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 turns each char up to U+00FF into exactly one byte.
        byte[] bytes = decript.getBytes("iso-8859-1");
        digest.update(bytes,0,bytes.length);
        byte[] in = digest.digest();
        return convertToHex(in);
    }
}
