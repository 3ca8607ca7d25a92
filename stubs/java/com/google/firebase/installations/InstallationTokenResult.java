/*
 * STAND-IN for com.google.firebase.installations.InstallationTokenResult (Firebase Installations,
 * which needs a Google project and network). Holds the token made by the FirebaseInstallations
 * stand-in. Only the members the app calls.
 */
package com.google.firebase.installations;

/**
 * An installation auth token (stand-in, see the note at the top of this file).
 */
public class InstallationTokenResult {

    private final String token;

    public InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
