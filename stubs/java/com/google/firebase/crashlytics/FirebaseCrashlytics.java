/*
 * STAND-IN for com.google.firebase.crashlytics.FirebaseCrashlytics (crash reporting, which needs a
 * Google project and network). Custom keys and the user id are only logged; nothing is sent
 * anywhere. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash report keys and user id (stand-in, see the note at the top of this file).
 */
public class FirebaseCrashlytics {

    private static final String TAG = "CrashlyticsStandIn";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "key " + key + "=" + value);
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "user " + identifier);
    }
}
