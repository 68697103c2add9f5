/*
 * Hashes the password with SHA-256 and returns 64 lower-case hex characters; the same input always
 * gives the same text.
 */
package com.meizu.smart.wristband.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Passwords leave the phone only as their SHA-256 digest.
 */
public class PwdCrypto {

    public static String encrypt(String password) {
        return DigestUtils.sha256Hex(password);
    }
}
