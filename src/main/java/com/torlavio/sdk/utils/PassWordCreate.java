/*
 * Builds strings by drawing each character independently from a 62-symbol alphabet, with one
 * SecureRandom per instance.
 */
package com.torlavio.sdk.utils;

import java.security.SecureRandom;

/** Random keys of letters and digits. */
public class PassWordCreate {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();

    public String createPassWord(int length) {
        StringBuilder sb = new StringBuilder(length);
        // A length of 0 gives ""; a negative length throws from the StringBuilder constructor.
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
