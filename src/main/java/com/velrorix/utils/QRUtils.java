/*
 * Pulls the token out of a scanned login url, and turns account, password, token and timestamp
 * into the digest the server checks.
 */
package com.velrorix.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Web login by QR code: the code's url carries a one-time token; the phone answers with an auth
 * value made from the web-login account, that token and the time.
 */
public class QRUtils {

    /**
     * The url's "token" query parameter, or "" when it has none.
     */
    public static String getToken(String url) {
        String token = url == null ? null : Uri.parse(url).getQueryParameter("token");
        return token == null ? "" : token;
    }

    /**
     * Lower-case hex SHA-256 of user, pwd, token and timestamp joined with ':' (UTF-8). The server
     * computes the same from its copy of the password to accept the login.
     */
    public static String getAuth(String user, String pwd, String token, String timestamp) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // String concatenation turns a null part into the text "null" rather than failing.
            byte[] hash = digest.digest((user + ":" + pwd + ":" + token + ":" + timestamp).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff makes negative bytes print as two hex digits, so the result is
                // always 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // SHA-256 and UTF-8 are required on every Java platform, so this is not expected to
            // happen; if it does, it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
