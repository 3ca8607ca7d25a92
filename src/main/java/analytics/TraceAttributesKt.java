/*
 * Attaches string attributes to a Firebase Performance Trace under the key names from
 * Traces.TraceAttribute, and stops a trace after tagging it with a response status.
 */
package analytics;

import com.google.firebase.perf.metrics.Trace;

import kotlin.jvm.internal.Intrinsics;

public abstract class TraceAttributesKt {
    /**
     * trace is required. Either value may be null, and a null one goes through putAttribute's "No
     * Value" rule.
     */
    public static final void putEventAttributes(Trace trace, String eventNumber, String trackingNumber) {
        Intrinsics.checkNotNullParameter(trace, "<this>");
        putAttribute(trace, Traces.TraceAttribute.keys.getEventNumber(), eventNumber);
        putAttribute(trace, Traces.TraceAttribute.keys.getTrackingNumber(), trackingNumber);
    }

    // A missing value only fills the attribute when the trace has none yet.
    private static final void putAttribute(Trace trace, Traces.TraceAttribute attr, String value) {
        String name;
        if (value != null) {
            name = attr.getName();
        } else {
            // For example, a trace that already holds Attr2 = "T77" keeps that value when null
            // arrives, while a fresh trace gets "No Value".
            if (trace.getAttribute(attr.getName()) != null) {
                return;
            }
            name = attr.getName();
            value = "No Value";
        }
        trace.putAttribute(name, value);
    }

    public static final void putTrackingAttribute(Trace trace, String value) {
        Intrinsics.checkNotNullParameter(trace, "<this>");
        putAttribute(trace, Traces.TraceAttribute.keys.getTrackingValue(), value);
    }

    private static final void putResponseAttribute(Trace trace, String statusCode) {
        // A null status writes nothing, so any earlier status attribute stays.
        if (statusCode != null) {
            trace.putAttribute(Traces.TraceAttribute.keys.getResponseStatus().getName(), statusCode);
        }
    }

    public static final void stopWithStatus(Trace trace, Traces.StatusCode statusCode) {
        Intrinsics.checkNotNullParameter(trace, "<this>");
        Intrinsics.checkNotNullParameter(statusCode, "statusCode");
        // The status is set before stop(), while the trace is still running. StatusCode names are
        // never null, so this call always writes the attribute.
        putResponseAttribute(trace, statusCode.getName());
        trace.stop();
    }
}
