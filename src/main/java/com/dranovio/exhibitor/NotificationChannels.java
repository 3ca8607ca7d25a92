/*
 * Builds a platform NotificationChannel from an id, a display name and an importance level, adding
 * no other settings.
 */
package com.dranovio.exhibitor;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
