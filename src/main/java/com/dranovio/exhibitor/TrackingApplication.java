/*
 * Registers itself for activity lifecycle callbacks when created, after resetting an activity
 * counter; subclasses supply the callback methods.
 */
package com.dranovio.exhibitor;

import android.app.Application;

public abstract class TrackingApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        activityCount = 0;
        registerActivityLifecycleCallbacks(this);
    }
}
