/*
 * Hashes a string with MD5 and returns the digest as text.
 */
package com.obmenia.sdk.net.utilss;

import java.security.MessageDigest;

public class MD5 {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String getMD5String(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps a negative byte from widening to a negative int, so each
                // byte gives exactly two digits (for example, -1 gives "ff") and the result is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null s, gives "" instead of throwing.
            return "";
        }
    }
}
