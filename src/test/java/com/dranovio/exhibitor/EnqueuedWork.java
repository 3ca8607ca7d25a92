package com.dranovio.exhibitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: the job scheduler, also keeping the work the app enqueues for its JobIntentServices
 * (Robolectric's drops it), and running that work through the service's onHandleWork, as the system
 * would. A test class takes it with {@code @Config(shadows = EnqueuedWork.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    static final List<Intent> work = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** Waits for work the app enqueued for the service, then runs it through onHandleWork. */
    static <T extends JobIntentService> void run(Class<T> type) {
        TestShow.waitFor(() -> find(type) != null);
        Intent intent = find(type);
        work.remove(intent);
        ServiceController<T> service = Robolectric.buildService(type).create();
        try {
            Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service.get(), intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app has enqueued work for the service that has not run yet. */
    static boolean has(Class<?> type) {
        return find(type) != null;
    }

    private static Intent find(Class<?> type) {
        for (Intent intent : work) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }
}
