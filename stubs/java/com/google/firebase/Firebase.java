/*
 * STAND-IN for com.google.firebase.Firebase (the Kotlin entry object of the Firebase SDK, which
 * needs a Google project). It only serves as the receiver of FirebaseCrashlyticsKt.getCrashlytics.
 */
package com.google.firebase;

/**
 * The Firebase entry object (stand-in, see the note at the top of this file).
 */
public final class Firebase {

    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
