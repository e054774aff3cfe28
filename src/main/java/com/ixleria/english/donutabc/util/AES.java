package com.ixleria.english.donutabc.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 encryption of short texts. The key is the caller's string (its UTF-8 bytes must
 * be 16, 24 or 32 long); the result is Base64 of a random 16-byte IV followed by the cipher text.
 */
public class AES {

    private static final String MODE = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String data) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance(MODE);
        c.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] body = c.doFinal(data.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        if (in.length <= 16) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher c = Cipher.getInstance(MODE);
        c.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), "UTF-8");
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        if (key == null) {
            throw new IllegalArgumentException("no key");
        }
        return new SecretKeySpec(key.getBytes("UTF-8"), "AES");
    }
}
