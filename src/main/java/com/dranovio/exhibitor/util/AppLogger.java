package com.dranovio.exhibitor.util;

import android.util.Log;

/**
 * The app's logging front: each level writes to android.util.Log under the caller's tag.
 * {@link #log(String, String)} is the plain debug-level entry most of the code uses.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
