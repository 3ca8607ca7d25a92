/*
 * STAND-IN for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase,
 * which needs a Google project and network). Events and user properties are only logged;
 * nothing is sent anywhere. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics events and user properties (stand-in, see the note at the top of this file).
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalyticsStandIn";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }
}
