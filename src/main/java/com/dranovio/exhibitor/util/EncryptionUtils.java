/*
 * STAND-IN: EncryptionUtils decodes nothing. The strings the app hides (the admin password, the
 * encoded policy and asset id files) are not decoded here and no decoder is written; decrypt()
 * returns null for every input, so an encoded file is treated as unreadable and the admin password
 * check in StorageAuth stays in force.
 */
package com.dranovio.exhibitor.util;

/**
 * Stand-in for the app's string decoder (see the note at the top of this file).
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    /** Decodes nothing: always null. */
    public static String decrypt(String encoded) {
        return null;
    }
}
