/*
 * STAND-IN for com.google.firebase.perf.FirebasePerformance (Firebase Performance Monitoring,
 * which needs a Google project and network). startTrace returns a started in-memory Trace that
 * only logs. Only the members the app calls.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Starts performance traces (stand-in, see the note at the top of this file).
 */
public class FirebasePerformance {

    private FirebasePerformance() {
    }

    /** Creates and starts a trace with this name. */
    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
