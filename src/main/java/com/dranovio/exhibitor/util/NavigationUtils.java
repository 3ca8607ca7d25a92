package com.dranovio.exhibitor.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens from an activity (also on behalf of its fragments) and sets the
 * transition a finishing screen leaves with.
 */
public final class NavigationUtils {

    /**
     * Request code of startActivityForResult. Callers tell results apart by result code and
     * extras, not by this code.
     */
    private static final int REQUEST_CODE = 1;

    private NavigationUtils() {
    }

    /** Starts the screen from the activity that hosts the calling fragment (or is the caller). */
    public static void startActivityFromFragment(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    public static void startActivity(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    /** The result comes back to the activity's onActivityResult. */
    public static void startActivityForResult(Intent intent, Activity activity) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Called right after finish(): the screen closes without a transition animation. */
    public static void doNothing(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
}
