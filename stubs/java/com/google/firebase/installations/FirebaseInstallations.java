/*
 * STAND-IN for com.google.firebase.installations.FirebaseInstallations (Firebase Installations,
 * which needs a Google project and network). It makes one random token per process and hands it
 * out as an already completed Task; nothing is registered anywhere. Only the members the app calls.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Installation id and auth token (stand-in, see the note at the top of this file).
 */
public class FirebaseInstallations {

    private static final FirebaseInstallations instance = new FirebaseInstallations();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    /** The same token whether or not a refresh is forced. */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}
