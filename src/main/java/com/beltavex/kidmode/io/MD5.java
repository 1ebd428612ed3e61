package com.beltavex.kidmode.io;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings, used to name cached files after their URLs.
 */
public class MD5 {

    public static String getHash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "& 0xff" stops negative bytes printing sign-extended, and "%02x" pads them, so
                // the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always present on the Java platform, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}
