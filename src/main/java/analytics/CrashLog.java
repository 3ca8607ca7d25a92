/*
 * Writes breadcrumbs into Firebase Crashlytics so a crash report carries the last screen, class,
 * event, action and label, plus an id for the user. CrashKey supplies the custom-key names,
 * reached through CrashKey.keys. CrashLogger, shared as `logger`, sets those keys with
 * setCustomKey and sets the user id from ExhibitorApp's current show. Each key keeps its last
 * value until it is overwritten, so the values in one report can come from different calls.
 */
package analytics;

import com.dranovio.exhibitor.ExhibitorApp;

import com.google.firebase.Firebase;
import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CrashLog {
    /**
     * Shared logger. It has no fields, so it adds no state beyond what Crashlytics itself stores.
     */
    public static final CrashLogger logger = new CrashLogger(null);

    public static final class CrashKey {
        public static final CrashKeys keys = new CrashKeys(null);
        /**
         * These strings are the key names written to Crashlytics. Renaming one changes the key
         * that appears in every later report.
         */
        private static final CrashKey lastScreen = new CrashKey("LastScreen");
        private static final CrashKey lastClass = new CrashKey("LastClass");
        private static final CrashKey lastEvent = new CrashKey("LastEvent");
        private static final CrashKey lastAction = new CrashKey("LastAction");
        private static final CrashKey lastLabel = new CrashKey("LastLabel");
        private final String name;

        public CrashKey(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }

        public static final CrashKey getLastAction() {
            return lastAction;
        }

        public static final CrashKey getLastClass() {
            return lastClass;
        }

        public static final CrashKey getLastEvent() {
            return lastEvent;
        }

        public static final CrashKey getLastLabel() {
            return lastLabel;
        }

        public static final CrashKey getLastScreen() {
            return lastScreen;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CrashKey)) {
                return false;
            }
            // Equality and hash use only the name, so two CrashKey objects built from the same
            // string are interchangeable.
            return Intrinsics.areEqual(this.name, ((CrashKey) obj).name);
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
            return "CustomKey(name=" + this.name + ")";
        }

        /**
         * Instance view over the static keys, used by CrashLogger as CrashKey.keys. Each getter
         * returns the same shared object every time.
         */
        public static final class CrashKeys {
            public CrashKeys(DefaultConstructorMarker marker) {
                this();
            }

            private CrashKeys() {
            }

            public final CrashKey getLastAction() {
                return CrashKey.getLastAction();
            }

            public final CrashKey getLastClass() {
                return CrashKey.getLastClass();
            }

            public final CrashKey getLastEvent() {
                return CrashKey.getLastEvent();
            }

            public final CrashKey getLastLabel() {
                return CrashKey.getLastLabel();
            }

            public final CrashKey getLastScreen() {
                return CrashKey.getLastScreen();
            }
        }
    }

    public static final class CrashLogger {
        private CrashLogger() {
        }

        public CrashLogger(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * event is required, while action and label are optional. A null action or label leaves
         * that key at whatever an earlier call stored. For example, recordEvent("Leads", "Click",
         * null) after a call that had label "Save" keeps LastLabel as "Save".
         */
        public final void recordEvent(String event, String action, String label) {
            Intrinsics.checkNotNullParameter(event, "event");
            FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey(CrashKey.keys.getLastEvent().getName(), event);
            if (action != null) {
                FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey(CrashKey.keys.getLastAction().getName(), action);
            }
            if (label != null) {
                FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey(CrashKey.keys.getLastLabel().getName(), label);
            }
        }

        public final void recordScreen(String screen, String className) {
            Intrinsics.checkNotNullParameter(screen, "screen");
            Intrinsics.checkNotNullParameter(className, "className");
            // Both values are required and written together, so LastScreen and LastClass always
            // come from the same call.
            FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey(CrashKey.keys.getLastScreen().getName(), screen);
            FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey(CrashKey.keys.getLastClass().getName(), className);
        }

        public final void recordUser() {
            String userId;
            // Falls back to the fixed unauthorized id when there is no current show, when its
            // event number is 0, or when it has no tracking number.
            if (ExhibitorApp.getCurrentShow() == null || ExhibitorApp.getCurrentShow().eventNumber == 0 || ExhibitorApp.getCurrentShow().trackingNumber == null) {
                userId = "Unauthorized_User";
            } else {
                // Joins the two values with an underscore; event number 1234 and tracking number
                // T77 give "1234_T77".
                userId = ExhibitorApp.getCurrentShow().eventNumber + "_" + ExhibitorApp.getCurrentShow().trackingNumber;
            }
            // The new id replaces any earlier one. Nothing here reacts to a show change, so this
            // must be called again for the id to follow a new show.
            FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setUserId(userId);
        }
    }
}
