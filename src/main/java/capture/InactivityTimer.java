package capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the CaptureView when nothing has been scanned for five minutes, so the camera does not
 * drain the battery. The timer runs only while the device is on battery power; plugged in, it is
 * cancelled. onResume starts it and every call to onActivity starts the five minutes again;
 * onPause stops it.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final CaptureView captureView;
    private final BroadcastReceiver powerStatusReceiver;
    private final Handler handler;
    private final Runnable timeoutTask;
    private boolean registered;

    public InactivityTimer(CaptureView captureView) {
        this.captureView = captureView;
        powerStatusReceiver = new PowerStatusReceiver();
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                InactivityTimer.this.captureView.onInactivityTimeout();
            }
        };
        registered = false;
    }

    public synchronized void onActivity() {
        cancel();
        handler.postDelayed(timeoutTask, INACTIVITY_DELAY_MS);
    }

    public synchronized void onPause() {
        cancel();
        if (registered) {
            captureView.unregisterReceiver(powerStatusReceiver);
            registered = false;
        }
    }

    public synchronized void onResume() {
        if (!registered) {
            captureView.registerReceiver(powerStatusReceiver);
            registered = true;
        }
        onActivity();
    }

    private synchronized void cancel() {
        handler.removeCallbacks(timeoutTask);
    }

    public void shutdown() {
        cancel();
    }

    private final class PowerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 0 means the device runs on its battery.
                boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                if (onBatteryNow) {
                    onActivity();
                } else {
                    cancel();
                }
            }
        }
    }
}
