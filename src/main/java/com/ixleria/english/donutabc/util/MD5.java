package com.ixleria.english.donutabc.util;

import java.security.MessageDigest;

/**
 * MD5 digest of a string, as 32 lower-case hex characters.
 */
public class MD5 {

    /** Throws IllegalArgumentException for a null text (there is nothing to digest). */
    public static String getMD5(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no text to digest");
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
