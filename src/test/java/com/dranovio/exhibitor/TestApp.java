package com.dranovio.exhibitor;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import org.robolectric.Robolectric;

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
        clear(ExhibitorApp.class, "currentShow");
        clear(ManagedObjectContext.class, "instance");
        super.onCreate();
        // Robolectric creates no content provider on its own; a device starts this one first.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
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
