package com.dranovio.exhibitor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the auth_token query parameter of every web service call.
 * <p>
 * The input is {@code "show_id=<id>&date=<yyyyMMddHHmm>"} (the date in America/Chicago, to the
 * minute). The token is the SHA-256 digest of the input's UTF-8 bytes, written in URL-safe Base64
 * (RFC 4648 section 5: '-' and '_' instead of '+' and '/') without '=' padding or line breaks:
 * always 43 characters that need no URL encoding. A server recomputes it from the request's
 * show_id and its own clock.
 */
public class AuthTokenGenerator {

    public static String generate(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform must provide SHA-256
            throw new IllegalStateException(e);
        }
    }
}
