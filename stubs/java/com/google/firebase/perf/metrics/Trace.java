/*
 * STAND-IN for com.google.firebase.perf.metrics.Trace (Firebase Performance Monitoring, which needs
 * a Google project and network). It keeps the trace's attributes in memory and logs the trace with
 * its duration when it stops; nothing is sent anywhere. Only the members the app calls.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A named, timed trace with string attributes (stand-in, see the note at the top of this file).
 */
public class Trace {

    private static final String TAG = "FirebasePerfStandIn";

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;
    private boolean started;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (started && !stopped) {
            stopped = true;
            Log.d(TAG, "trace " + name + " " + (SystemClock.elapsedRealtime() - startTime) + " ms " + attributes);
        }
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }
}
