package com.dranovio.exhibitor;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The app under test (robolectric.properties): ExhibitorApp, started after the statics that an earlier
 * test of the same JVM left behind are cleared, as they would be in a new process, and with the
 * process lifecycle provider that the manifest declares.
 */
public class TestApp extends ExhibitorApp {

    @Override
    public void onCreate() {
        SyncScheduler.getInstance().stop();
        renew(SyncScheduler.class);
        isInForeground = false;
        clear(ExhibitorApp.class, "currentShow");
        clear(ManagedObjectContext.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        super.onCreate();
        // Robolectric creates no content provider on its own; a device starts this one first.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** A new instance in the class's static field "instance", as a new process would make. */
    private static void renew(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
