/*
 * STAND-IN for com.google.firebase.crashlytics.FirebaseCrashlyticsKt (the Kotlin extension
 * `Firebase.crashlytics`). Returns the in-memory FirebaseCrashlytics stand-in.
 */
package com.google.firebase.crashlytics;

import com.google.firebase.Firebase;

/**
 * Access to crash reporting from the Firebase object (stand-in, see the note at the top).
 */
public final class FirebaseCrashlyticsKt {

    private FirebaseCrashlyticsKt() {
    }

    public static FirebaseCrashlytics getCrashlytics(Firebase firebase) {
        return FirebaseCrashlytics.getInstance();
    }
}
