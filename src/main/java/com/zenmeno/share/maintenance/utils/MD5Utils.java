/*
 * Hashes UTF-8 text with MD5 and writes each of the 16 digest bytes as two hex digits; getMD5 is
 * the same call under another name.
 */
package com.zenmeno.share.maintenance.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the UTF-8 bytes of a text, as 32 lower-case hex digits.
 */
public class MD5Utils {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : bytes) {
                // The mask undoes sign extension. Example: byte 0xA5 is -91, -91 >> 4 is -6, and
                // -6 & 0xF is 10, giving 'a'; the low half gives 5, so the pair is "a5".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5(String text) {
        return md5(text);
    }
}
