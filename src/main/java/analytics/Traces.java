/*
 * Starts Firebase Performance traces with fixed or class-derived names and defines the string
 * constants used as trace names, attribute keys and status values. Every start path goes through
 * TraceFactory.startTrace, which starts the trace and stamps it with the current show's event and
 * tracking numbers. The caller then holds the running trace and ends it, for example with
 * TraceAttributesKt.stopWithStatus and one of the StatusCode values. The static methods on Traces
 * just forward to the shared factory. TraceAttribute, TraceName and StatusCode are small value
 * classes compared by name, each exposing its constants through static getters and a holder
 * object.
 */
package analytics;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Show;
import com.google.firebase.perf.metrics.Trace;

import com.google.firebase.perf.FirebasePerformance;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Traces {
    /**
     * The shared factory has no fields, so all traces are started the same way no matter who
     * calls.
     */
    public static final TraceFactory factory = new TraceFactory(null);

    public static final Trace startFileSyncTrace() {
        return factory.startFileSyncTrace();
    }

    public static final Trace startLeadSyncTrace() {
        return factory.startLeadSyncTrace();
    }

    public static final Trace startManualRefreshTrace() {
        return factory.startManualRefreshTrace();
    }

    /**
     * The class variants name the trace after the class's simple name. Two classes with the same
     * simple name in different packages therefore share one trace name.
     */
    public static final Trace startClassLoadTrace(Class someClass) {
        return factory.startClassLoadTrace(someClass);
    }

    public static final Trace startClassRequestTrace(Class someClass) {
        return factory.startClassRequestTrace(someClass);
    }

    public static final Trace startClassResponseTrace(Class someClass) {
        return factory.startClassResponseTrace(someClass);
    }

    /**
     * These strings are the attribute keys, and the field names tell what each one holds. Changing
     * a string changes the key every new trace carries.
     */
    public static final class TraceAttribute {
        public static final TraceAttributes keys = new TraceAttributes(null);
        private static final TraceAttribute eventNumber = new TraceAttribute("Attr1");
        private static final TraceAttribute trackingNumber = new TraceAttribute("Attr2");
        private static final TraceAttribute trackingValue = new TraceAttribute("Attr3");
        private static final TraceAttribute attrFour = new TraceAttribute("Attr4");
        private static final TraceAttribute responseStatus = new TraceAttribute("Attr5");
        private final String name;

        public TraceAttribute(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }

        public static final TraceAttribute getEventNumber() {
            return eventNumber;
        }

        public static final TraceAttribute getTrackingNumber() {
            return trackingNumber;
        }

        public static final TraceAttribute getTrackingValue() {
            return trackingValue;
        }

        public static final TraceAttribute getResponseStatus() {
            return responseStatus;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TraceAttribute)) {
                return false;
            }
            // Equality and hash use only the name, so a new TraceAttribute built from the same
            // string matches the shared constant.
            return Intrinsics.areEqual(this.name, ((TraceAttribute) obj).name);
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        @Override
        public String toString() {
            return "Attribute(name=" + this.name + ")";
        }

        /**
         * Holder used as TraceAttribute.keys. Each getter returns the same shared constant.
         */
        public static final class TraceAttributes {
            public TraceAttributes(DefaultConstructorMarker marker) {
                this();
            }

            private TraceAttributes() {
            }

            public final TraceAttribute getEventNumber() {
                return TraceAttribute.getEventNumber();
            }

            public final TraceAttribute getTrackingNumber() {
                return TraceAttribute.getTrackingNumber();
            }

            public final TraceAttribute getTrackingValue() {
                return TraceAttribute.getTrackingValue();
            }

            public final TraceAttribute getResponseStatus() {
                return TraceAttribute.getResponseStatus();
            }
        }
    }

    public static final class TraceFactory {
        private TraceFactory() {
        }

        public TraceFactory(DefaultConstructorMarker marker) {
            this();
        }

        private final Trace startTrace(String name) {
            // FirebasePerformance.startTrace creates and starts the trace in one step, so timing
            // is already running when the show attributes are added.
            Trace trace = FirebasePerformance.startTrace(name);
            Intrinsics.checkNotNullExpressionValue(trace, "startTrace(name)");
            addShowAttributes(trace);
            return trace;
        }

        /**
         * With no current show the trace gets no event attributes at all, not "No Value" ones. A
         * show whose tracking number is null gets "No Value" for that key. The event number is an
         * int, so it is always sent; for example, 0 becomes "0".
         */
        private final void addShowAttributes(Trace trace) {
            Show currentShow = ExhibitorApp.getCurrentShow();
            if (currentShow != null && trace != null) {
                TraceAttributesKt.putEventAttributes(trace, String.valueOf(currentShow.eventNumber), currentShow.trackingNumber);
            }
        }

        public final Trace startFileSyncTrace() {
            // The three fixed-name traces take their names from the TraceName constants, so all of
            // them share one name per kind of sync or refresh.
            return startTrace(TraceName.names.getFileSyncTime().getName());
        }

        public final Trace startLeadSyncTrace() {
            return startTrace(TraceName.names.getLeadSyncTime().getName());
        }

        public final Trace startManualRefreshTrace() {
            return startTrace(TraceName.names.getManualRefreshTime().getName());
        }

        public final Trace startClassLoadTrace(Class someClass) {
            Intrinsics.checkNotNullParameter(someClass, "someClass");
            // A class named LeadList gives the trace name "LeadList_LoadTime".
            return startTrace(someClass.getSimpleName() + "_LoadTime");
        }

        public final Trace startClassRequestTrace(Class someClass) {
            Intrinsics.checkNotNullParameter(someClass, "someClass");
            // Same class prefix as the load trace but with the request suffix, e.g.
            // "LeadList_RequestDataLoadTime".
            return startTrace(someClass.getSimpleName() + "_RequestDataLoadTime");
        }

        public final Trace startClassResponseTrace(Class someClass) {
            Intrinsics.checkNotNullParameter(someClass, "someClass");
            // Response suffix, e.g. "LeadList_ResponseDataLoadTime", so the load, request and
            // response traces of one class sort together.
            return startTrace(someClass.getSimpleName() + "_ResponseDataLoadTime");
        }
    }

    /**
     * Trace names for the fixed traces. Like the other value classes here, a name is compared only
     * by its string.
     */
    public static final class TraceName {
        public static final TraceNames names = new TraceNames(null);
        private static final TraceName leadSyncTime = new TraceName("LeadSyncTime");
        private static final TraceName manualRefreshTime = new TraceName("ManualRefreshTime");
        private static final TraceName fileSyncTime = new TraceName("FileSyncTime");
        private final String name;

        public TraceName(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }

        public static final TraceName getFileSyncTime() {
            return fileSyncTime;
        }

        public static final TraceName getLeadSyncTime() {
            return leadSyncTime;
        }

        public static final TraceName getManualRefreshTime() {
            return manualRefreshTime;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TraceName)) {
                return false;
            }
            // Compared by name alone, so a TraceName equals the constant with the same string.
            return Intrinsics.areEqual(this.name, ((TraceName) obj).name);
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        @Override
        public String toString() {
            return "Name(name=" + this.name + ")";
        }

        /**
         * Holder used as TraceName.names by the factory. Each getter returns the same shared
         * constant.
         */
        public static final class TraceNames {
            public TraceNames(DefaultConstructorMarker marker) {
                this();
            }

            private TraceNames() {
            }

            public final TraceName getFileSyncTime() {
                return TraceName.getFileSyncTime();
            }

            public final TraceName getLeadSyncTime() {
                return TraceName.getLeadSyncTime();
            }

            public final TraceName getManualRefreshTime() {
                return TraceName.getManualRefreshTime();
            }
        }
    }

    /**
     * Status values are the strings that stopWithStatus writes into the response-status attribute.
     * Some carry a numeric prefix and some are text only. Each value is a single shared object.
     */
    public static final class StatusCode {
        public static final StatusCodes codes = new StatusCodes(null);
        private static final StatusCode serverBusy = new StatusCode("204_ServerBusy");
        private static final StatusCode urlError = new StatusCode("603_URLError");
        private static final StatusCode emptyPostData = new StatusCode("604_EmptyPostData");
        private static final StatusCode success = new StatusCode("200_Success");
        private static final StatusCode connectionError = new StatusCode("602_ConnectionError");
        private static final StatusCode showObjectError = new StatusCode("ShowObjectError");
        private static final StatusCode responseSuccessFalse = new StatusCode("ResponseSuccessFalse");
        private static final StatusCode responseDicError = new StatusCode("ResponseDicError");
        private static final StatusCode responseError = new StatusCode("ResponseError");
        private static final StatusCode responseDataError = new StatusCode("ResponseDataError");
        private final String name;

        public StatusCode(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }

        public static final StatusCode getConnectionError() {
            return connectionError;
        }

        public static final StatusCode getEmptyPostData() {
            return emptyPostData;
        }

        public static final StatusCode getResponseDataError() {
            return responseDataError;
        }

        public static final StatusCode getResponseDicError() {
            return responseDicError;
        }

        public static final StatusCode getResponseError() {
            return responseError;
        }

        public static final StatusCode getResponseSuccessFalse() {
            return responseSuccessFalse;
        }

        public static final StatusCode getServerBusy() {
            return serverBusy;
        }

        public static final StatusCode getSuccess() {
            return success;
        }

        public static final StatusCode getUrlError() {
            return urlError;
        }

        /**
         * The getCode* methods reach the same objects through the codes holder, so for example
         * getCodeSuccess() and getSuccess() return one and the same instance.
         */
        public static final StatusCode getCodeConnectionError() {
            return codes.getConnectionError();
        }

        public static final StatusCode getCodeEmptyPostData() {
            return codes.getEmptyPostData();
        }

        public static final StatusCode getCodeResponseDataError() {
            return codes.getResponseDataError();
        }

        public static final StatusCode getCodeResponseDicError() {
            return codes.getResponseDicError();
        }

        public static final StatusCode getCodeResponseError() {
            return codes.getResponseError();
        }

        public static final StatusCode getCodeResponseSuccessFalse() {
            return codes.getResponseSuccessFalse();
        }

        public static final StatusCode getCodeServerBusy() {
            return codes.getServerBusy();
        }

        public static final StatusCode getCodeSuccess() {
            return codes.getSuccess();
        }

        public static final StatusCode getCodeUrlError() {
            return codes.getUrlError();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof StatusCode)) {
                return false;
            }
            // Compared by name alone, so a StatusCode built elsewhere from "200_Success" equals
            // the shared success value.
            return Intrinsics.areEqual(this.name, ((StatusCode) obj).name);
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return "StatusCode(name=" + this.name + ")";
        }

        /**
         * Holder used as StatusCode.codes. Its getters forward to the static ones and return the
         * same shared instances.
         */
        public static final class StatusCodes {
            public StatusCodes(DefaultConstructorMarker marker) {
                this();
            }

            private StatusCodes() {
            }

            public final StatusCode getConnectionError() {
                return StatusCode.getConnectionError();
            }

            public final StatusCode getEmptyPostData() {
                return StatusCode.getEmptyPostData();
            }

            public final StatusCode getResponseDataError() {
                return StatusCode.getResponseDataError();
            }

            public final StatusCode getResponseDicError() {
                return StatusCode.getResponseDicError();
            }

            public final StatusCode getResponseError() {
                return StatusCode.getResponseError();
            }

            public final StatusCode getResponseSuccessFalse() {
                return StatusCode.getResponseSuccessFalse();
            }

            public final StatusCode getServerBusy() {
                return StatusCode.getServerBusy();
            }

            public final StatusCode getSuccess() {
                return StatusCode.getSuccess();
            }

            public final StatusCode getUrlError() {
                return StatusCode.getUrlError();
            }
        }
    }
}
