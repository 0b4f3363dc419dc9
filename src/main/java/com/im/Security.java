/*
 * Lazily created singleton with no state. EncryptPass hashes a password into hex text, and
 * DecryptMsg turns Base64 back into a string; the two methods do not depend on each other.
 */
package com.im;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The encoding the app and its backend agree on: passwords go out as the lowercase hex SHA-256
 * of their UTF-8 bytes, and message contents come in as Base64 of UTF-8 text.
 */
public class Security {
    private static Security instance;

    public static Security getInstance() {
        synchronized (Security.class) {
            if (instance == null) {
                instance = new Security();
            }
        }
        return instance;
    }

    private Security() {
    }

    /**
     * Returns the hex text's bytes, which callers wrap in new String(...).
     */
    public byte[] EncryptPass(String pass) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, and %02x pads to two digits, so
                // the 32-byte digest always becomes 64 characters: byte -1 gives "ff", byte 10
                // gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public String DecryptMsg(String msg) {
        // Base64.DEFAULT tolerates line breaks; malformed input makes decode throw
        // IllegalArgumentException.
        return new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
