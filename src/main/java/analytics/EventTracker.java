/*
 * Sends analytics events, screen views and user properties to Firebase Analytics, and mirrors each
 * event and screen to CrashLog.logger. Callers pick named values from small value classes
 * (EventType, ScreenType, UiLabel, ActionType, ParamKey, UserPropertyType), each wrapping one name
 * string, and pass them to the shared AnalyticsLogger held in EventTracker.Companion. The logger's
 * public methods turn those values into a Bundle and pass it through logParamEvent or
 * logEventWithBundle into logEvent. logEvent merges action and label with any extra params, logs
 * the event, then records it with the crash logger. logShowDetails sets user properties from
 * ExhibitorApp.getCurrentShow(). The Firebase instance is looked up from ExhibitorApp.getContext()
 * on each use, so the application context must exist before any method here runs.
 */
package analytics;

import android.app.Activity;
import android.os.Bundle;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Show;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/*
Event tracker class to log custom events
*/

public abstract class EventTracker {

    /**
     * Single logger instance shared by every caller; the static methods below and the
     * companion-style lookups inside the logger all reach it through this field.
     */
    public static final AnalyticsLogger Companion = new AnalyticsLogger(null);

    /**
     * Static entry point that forwards its arguments unchanged to Companion.logScreenView, so Java
     * callers can log a screen without naming the companion.
     */
    public static final void logScreenView(Activity activity, ScreenType screenType, Class cls) {
        Companion.logScreenView(activity, screenType, cls);
    }

    /**
     * Static forwarder for Companion.logShowDetails; each call reads the current show again and
     * sets the user properties again.
     */
    public static final void logShowDetails() {
        Companion.logShowDetails();
    }

    /**
     * Holds all logging logic and keeps no fields of its own, so every call reads the current
     * show, the context and the Firebase instance afresh.
     */
    public static final class AnalyticsLogger {
        /**
         * Looks up the Firebase Analytics instance for the application context on every call
         * instead of caching it; FirebaseAnalytics.getInstance hands back the process-wide
         * instance, so each call needs ExhibitorApp.getContext() to be usable.
         */
        public final FirebaseAnalytics getFirebaseAnalytics() {
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(ExhibitorApp.getContext());
            // Fails at once with a Kotlin null-check exception if the lookup yields null, rather
            // than passing null on to the logging calls.
            Intrinsics.checkNotNullExpressionValue(instance, "getInstance(ExhibitorApp.getContext())");
            return instance;
        }

        /**
         * Every event is logged here. A non-null action or label goes into a fresh bundle under
         * the ParamKey names "Action" and "Label", and the caller's extra params are then copied
         * into that bundle. When action and label are both null, the caller's bundle is used as it
         * is. When no bundle is given either, the event is logged with no params. The final bundle
         * goes to Firebase, and the action and label read back from it go to
         * CrashLog.logger.recordEvent.
         */
        private final void logEvent(String eventName, String action, String label, Bundle bundle) {
            Bundle actionLabelBundle;
            // Builds a new bundle only when there is something to put in it; with no action and no
            // label actionLabelBundle stays null, and the merge below is skipped.
            if (action == null && label == null) {
                actionLabelBundle = null;
            } else {
                // Example: action "ButtonClick" with label null gives a bundle holding only Action
                // = "ButtonClick"; no Label key is written at all.
                Bundle newBundle = new Bundle();
                if (action != null) {
                    newBundle.putString(ParamKey.Companion.getAction().getName(), action);
                }
                if (label != null) {
                    newBundle.putString(ParamKey.Companion.getLabel().getName(), label);
                }
                actionLabelBundle = newBundle;
            }
            // Three cases follow. Extra params plus action/label are merged into the action/label
            // bundle. Extra params alone are logged unchanged. No extra params means the
            // action/label bundle is logged, and that bundle is null when action and label were
            // both null.
            if (bundle != null) {
                // Extra params are merged into the action/label bundle when there is one
                if (actionLabelBundle != null) {
                    // Each extra key is copied by type. A non-null String stays a String;
                    // otherwise getInt is tried. getInt yields 0 for a missing or non-int value,
                    // so a key whose value is neither a String nor a nonzero int is not copied.
                    // Example: extras {Value: 0, Label: "X"} merged into {Action: "ButtonClick",
                    // Label: "Y"} give {Action: "ButtonClick", Label: "X"}; the extra Label
                    // overwrites the passed one and Value is left out.
                    for (String key : bundle.keySet()) {
                        String stringValue = bundle.getString(key);
                        if (stringValue != null) {
                            actionLabelBundle.putString(key, stringValue);
                        } else {
                            // Reached for any value that is not a String, including longs,
                            // booleans and nested bundles; only an int other than 0 passes the
                            // test below.
                            int intValue = bundle.getInt(key);
                            if (intValue != 0) {
                                actionLabelBundle.putInt(key, intValue);
                            }
                        }
                    }
                    // The merged bundle replaces the local reference, so the caller's own bundle
                    // is not written to.
                    bundle = actionLabelBundle;
                }
            } else {
                // No extras: log the action/label bundle, which is null when action and label were
                // both null.
                bundle = actionLabelBundle;
            }
            // Firebase is called first and the crash logger second, so an exception thrown by the
            // Firebase call means recordEvent is not reached.
            getFirebaseAnalytics().logEvent(eventName, bundle);
            // Action and label are read back from the final bundle rather than taken from the
            // parameters, so values that arrived through extras are recorded too. With no bundle,
            // or with those keys absent or holding non-strings, the crash logger receives null for
            // them.
            CrashLog.logger.recordEvent(eventName, bundle != null ? bundle.getString(ParamKey.Companion.getAction().getName()) : null, bundle != null ? bundle.getString(ParamKey.Companion.getLabel().getName()) : null);
        }

        /**
         * Logs a prebuilt bundle with no separate action or label. Because actionLabelBundle is
         * then null inside logEvent, the bundle skips the String/int filtering, so 0 values and
         * other value types reach Firebase unchanged.
         */
        private final void logEventWithBundle(String eventName, Bundle bundle) {
            logEvent(eventName, null, null, bundle);
        }

        /**
         * Packs action, label and an optional int into one bundle under "Action", "Label" and
         * "Value"; with all three null the event carries no params. Example:
         * logParamEvent("Contents", "MenuSelection", "SyncContentMenu", 3) builds {Action:
         * "MenuSelection", Label: "SyncContentMenu", Value: 3}.
         */
        private final void logParamEvent(String eventName, String action, String label, Integer num) {
            Bundle bundle;
            // All three must be null for the bundle to be skipped; a lone num such as 5 still
            // gives {Value: 5}.
            if (action == null && label == null && num == null) {
                bundle = null;
            } else {
                Bundle newBundle = new Bundle();
                if (action != null) {
                    newBundle.putString(ParamKey.Companion.getAction().getName(), action);
                }
                if (label != null) {
                    newBundle.putString(ParamKey.Companion.getLabel().getName(), label);
                }
                // Unlike the merge in logEvent, a num of 0 is kept here, because only null is
                // tested.
                if (num != null) {
                    newBundle.putInt(ParamKey.Companion.getValue().getName(), num.intValue());
                }
                bundle = newBundle;
            }
            // Routes through logEventWithBundle rather than passing action and label to logEvent
            // directly, so the whole bundle reaches logEvent as extras and is logged as built,
            // with 0 values intact.
            logEventWithBundle(eventName, bundle);
        }

        /**
         * Public form of logParamEvent that takes typed values. The event, action and label names
         * come from eventType, actionType and uiLabel, and a null actionType or uiLabel leaves
         * that param out. eventType must not be null; the check names the parameter customEvent in
         * its exception message.
         */
        public final void logCustomEvent(EventType eventType, ActionType actionType, UiLabel uiLabel, Integer num) {
            String actionName;
            Intrinsics.checkNotNullParameter(eventType, "customEvent");
            String name = eventType.getName();
            // A null actionType is allowed and only means the bundle gets no "Action" key.
            if (actionType != null) {
                actionName = actionType.getName();
            } else {
                actionName = null;
            }
            // Example: logCustomEvent(Contents, ButtonClick, ContentOpen, null) logs event
            // "Contents" with {Action: "ButtonClick", Label: "ContentOpen"}, and the crash logger
            // records "Contents", "ButtonClick", "ContentOpen".
            logParamEvent(name, actionName, uiLabel != null ? uiLabel.getName() : null, num);
        }

        /**
         * Logs an event whose params come from a map keyed by ParamKey. Each String value is
         * stored as a string and each Integer as an int, under the key's getName(); a value of any
         * other type, or null, is skipped. A null map logs the event with no params, while an
         * empty map logs it with an empty bundle.
         */
        public final void logCustomEventMap(EventType eventType, Map map) {
            Intrinsics.checkNotNullParameter(eventType, "customEvent");
            Bundle bundle = null;
            if (map != null) {
                Bundle newBundle = new Bundle();
                // Every key must be a ParamKey: the cast is unchecked, so another key type fails
                // with ClassCastException while iterating.
                for (ParamKey paramKey : (Set<ParamKey>) map.keySet()) {
                    Object valueAsString = map.get(paramKey);
                    // The value is read as a String first; anything else becomes null here so the
                    // Integer branch can try it.
                    if (!(valueAsString instanceof String)) {
                        valueAsString = null;
                    }
                    String stringValue = (String) valueAsString;
                    if (stringValue != null) {
                        newBundle.putString(paramKey.getName(), stringValue);
                    } else {
                        // The value is looked up a second time for the Integer test, so the map
                        // should not change during the loop.
                        Object valueAsInteger = map.get(paramKey);
                        if (!(valueAsInteger instanceof Integer)) {
                            valueAsInteger = null;
                        }
                        // Example: {Value -> 0, ShowID -> "42"} yields {Value: 0, ShowID: "42"};
                        // the 0 is kept because only null is skipped, and a Long value would be
                        // dropped.
                        Integer num = (Integer) valueAsInteger;
                        if (num != null) {
                            newBundle.putInt(paramKey.getName(), num.intValue());
                        }
                    }
                }
                bundle = newBundle;
            }
            // The bundle is logged unchanged because logEventWithBundle passes no action or label;
            // the crash log sees an action or label only if the map held the Action or Label key
            // with a String value.
            logEventWithBundle(eventType.getName(), bundle);
        }

        /**
         * Logs a screen_view event whose screen_name is the ScreenType's name and whose
         * screen_class is the simple name of cls; these are the event and parameter names Firebase
         * Analytics uses for screen tracking. The same pair is then recorded with the crash
         * logger. All three arguments must be non-null, and activity is checked but not otherwise
         * used.
         */
        public final void logScreenView(Activity activity, ScreenType screenType, Class cls) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(screenType, "screen");
            Intrinsics.checkNotNullParameter(cls, "someClass");
            Bundle bundle = new Bundle();
            // Example: ScreenType "Dashboard Screen" and a class named MainActivity give
            // {screen_name: "Dashboard Screen", screen_class: "MainActivity"}.
            bundle.putString("screen_name", screenType.getName());
            bundle.putString("screen_class", cls.getSimpleName());
            // Goes through logEvent, so CrashLog.logger first gets a recordEvent call for
            // "screen_view" with null action and label, and then the recordScreen call below.
            logEventWithBundle("screen_view", bundle);
            CrashLog.CrashLogger crashLogger = CrashLog.logger;
            String name = screenType.getName();
            // The simple name is fetched again rather than read back from the bundle, and is
            // null-checked before it is handed to recordScreen.
            String simpleName = cls.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(simpleName, "someClass.simpleName");
            crashLogger.recordScreen(name, simpleName);
        }

        /**
         * Sets Firebase user properties from the current show: event number, receipt number,
         * tracking number and org ID, each only when present. When there is no current show it
         * instead sets the random-ID property to a new UUID. Either way it ends by calling
         * CrashLog.logger.recordUser().
         */
        public final void logShowDetails() {
            Show currentShow = ExhibitorApp.getCurrentShow();
            // Acts as a flag: it becomes Unit.INSTANCE only when a current show was found, and
            // staying null selects the UUID branch below.
            Unit placeholder = null;
            if (currentShow != null) {
                // An eventNumber of 0 is treated as unset and not sent; any other value is sent as
                // its decimal string, e.g. 1234 becomes "1234".
                if (currentShow.eventNumber != 0) {
                    // EventTracker.Companion is this same logger object, so this reaches the same
                    // Firebase instance as the plain getFirebaseAnalytics() call further down.
                    EventTracker.Companion.getFirebaseAnalytics().setUserProperty(UserPropertyType.Companion.getEventNumber().getName(), String.valueOf(currentShow.eventNumber));
                }
                // The string fields are sent only when non-null; a property set on an earlier call
                // is not cleared here when the field is now null.
                if (currentShow.receiptNumber != null) {
                    EventTracker.Companion.getFirebaseAnalytics().setUserProperty(UserPropertyType.Companion.getReceiptNumber().getName(), currentShow.receiptNumber);
                }
                if (currentShow.trackingNumber != null) {
                    EventTracker.Companion.getFirebaseAnalytics().setUserProperty(UserPropertyType.Companion.getTrackingNumber().getName(), currentShow.trackingNumber);
                }
                // Properties are set in a fixed order (event number, receipt, tracking, org ID),
                // each as a separate setUserProperty call.
                if (currentShow.orgID != null) {
                    EventTracker.Companion.getFirebaseAnalytics().setUserProperty(UserPropertyType.Companion.getOrgId().getName(), currentShow.orgID);
                }
                // Set after the property calls, so only reaching the end of this block marks the
                // show as found.
                placeholder = Unit.INSTANCE;
            }
            if (placeholder == null) {
                // A fresh UUID is made on every call without a show, so repeated calls give the
                // random-ID property a different value each time.
                String uuid = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(uuid, "randomUUID().toString()");
                getFirebaseAnalytics().setUserProperty(UserPropertyType.Companion.getRandomId().getName(), uuid);
            }
            // Runs in both branches, after the user properties have been set.
            CrashLog.logger.recordUser();
        }

        /** A content item opened from the content list. */
        public final void contentClick() {
            // Logs event "Contents" with Action "ButtonClick" and Label "ContentOpen" and no
            // Value, through logCustomEvent and logParamEvent.
            logCustomEvent(EventType.Companion.getContents(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getContentOpen(), null);
        }

        /** The content list's refresh menu item. */
        public final void refreshButtonClicked() {
            // Logs event "Contents" with Action "MenuSelection" and Label "SyncContentMenu"; it
            // shares the event name with contentClick, and only the action and label tell the two
            // apart.
            logCustomEvent(EventType.Companion.getContents(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getSyncContentMenu(), null);
        }

        /**
         * Public constructor used to build the Companion field; the DefaultConstructorMarker
         * argument is ignored and is passed as null.
         */
        public AnalyticsLogger(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * Private no-argument constructor; it sets nothing because the logger has no fields.
         */
        private AnalyticsLogger() {
        }
    }

    /**
     * Named event kind whose name string becomes the Firebase event name. Instances compare by
     * name, so a new EventType built with the same string equals the shared constant.
     */
    public static final class EventType {
        /**
         * Companion is created before the constants below, but its getters read them only when
         * called, after the class has finished initialising.
         */
        public static final EventTypeCompanion Companion = new EventTypeCompanion(null);
        private static final EventType dashboard = new EventType("Dashboard");
        private static final EventType navigationBar = new EventType("NavigationBar");
        private static final EventType addLead = new EventType("AddLead");
        private static final EventType orders = new EventType("Orders");
        private static final EventType contactsView = new EventType("ContactsView");
        private static final EventType dataSync = new EventType("DataSync");
        private static final EventType logins = new EventType("Logins");
        private static final EventType settings = new EventType("Settings");
        private static final EventType more = new EventType("More");
        private static final EventType additionalShows = new EventType("AdditionalShows");
        private static final EventType appointments = new EventType("Appointments");
        private static final EventType contents = new EventType("Contents");
        private static final EventType filterLeads = new EventType("FilterLeads");
        private static final EventType myLeads = new EventType("MyLeads");
        private static final EventType showList = new EventType("ShowList");
        private static final EventType eulaAccepted = new EventType("EULAAccepted");
        private static final EventType activationDone = new EventType("ActivationDone");
        /**
         * Event name passed to Firebase; set once in the constructor and never null.
         */
        private final String name;

        /**
         * Static accessors like this one hand the private constants to EventTypeCompanion; callers
         * go through the companion getters, such as EventType.Companion.getContents().
         */
        public static final EventType accessActivationDone() {
            return activationDone;
        }

        public static final EventType accessAddLead() {
            return addLead;
        }

        public static final EventType accessAdditionalShows() {
            return additionalShows;
        }

        public static final EventType accessAppointments() {
            return appointments;
        }

        public static final EventType accessContents() {
            return contents;
        }

        public static final EventType accessDashboard() {
            return dashboard;
        }

        public static final EventType accessDataSync() {
            return dataSync;
        }

        public static final EventType accessEulaAccepted() {
            return eulaAccepted;
        }

        public static final EventType accessFilterLeads() {
            return filterLeads;
        }

        public static final EventType accessLogins() {
            return logins;
        }

        public static final EventType accessNavigationBar() {
            return navigationBar;
        }

        public static final EventType accessOrders() {
            return orders;
        }

        public static final EventType accessSettings() {
            return settings;
        }

        /**
         * Debug text such as Event(name=Contents); Firebase receives getName(), not this string.
         */
        public String toString() {
            return "Event(name=" + this.name + ")";
        }

        /**
         * Hash and equality both depend only on name, which keeps them consistent when instances
         * are used as map keys or in sets.
         */
        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * Returns true for the same object or for another EventType with an equal name; null and
         * other types give false.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof EventType)) {
                    return false;
                }
                EventType eventType = (EventType) obj;
                if (!Intrinsics.areEqual(this.name, eventType.name)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        public final String getName() {
            return this.name;
        }

        /**
         * Exposes the shared EventType constants through getters; each getter returns the same
         * instance on every call.
         */
        public static final class EventTypeCompanion {
            public EventType getDashboard() {
                return EventType.accessDashboard();
            }

            public EventType getNavigationBar() {
                return EventType.accessNavigationBar();
            }

            public EventType getAddLead() {
                return EventType.accessAddLead();
            }

            public EventType getOrders() {
                return EventType.accessOrders();
            }

            public EventType getDataSync() {
                return EventType.accessDataSync();
            }

            public EventType getLogins() {
                return EventType.accessLogins();
            }

            public EventType getSettings() {
                return EventType.accessSettings();
            }

            public EventType getAdditionalShows() {
                return EventType.accessAdditionalShows();
            }

            public EventType getAppointments() {
                return EventType.accessAppointments();
            }

            public EventType getEulaAccepted() {
                return EventType.accessEulaAccepted();
            }

            public EventType getActivationDone() {
                return EventType.accessActivationDone();
            }

            public EventType getFilterLeads() {
                return EventType.accessFilterLeads();
            }

            public EventType getContents() {
                return EventType.accessContents();
            }

            /**
             * Used only to build the Companion field; the marker argument is ignored.
             */
            public EventTypeCompanion(DefaultConstructorMarker defaultMarker) {
                this();
            }

            private EventTypeCompanion() {
            }
        }

        /**
         * Public constructor, so callers may create event names beyond the constants; a null name
         * throws a Kotlin null-check exception.
         */
        public EventType(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }

    /**
     * Named screen whose name becomes the screen_name param of the screen_view event logged by
     * logScreenView.
     */
    public static final class ScreenType {
        public static final ScreenTypeCompanion Companion = new ScreenTypeCompanion(null);
        /**
         * Names contain spaces, such as "Qualifiers Screen", and are sent as they are.
         */
        private static final ScreenType qualifiersScreen = new ScreenType("Qualifiers Screen");
        private static final ScreenType surveyListScreen = new ScreenType("Survey List Screen");
        private static final ScreenType notesScreen = new ScreenType("Notes Screen");
        private static final ScreenType contentScreen = new ScreenType("Content Screen");
        private static final ScreenType profileScreen = new ScreenType("Profile Screen");
        private static final ScreenType splashScreen = new ScreenType("SplashScreen");
        private static final ScreenType activationScreen = new ScreenType("Activation Screen");
        private static final ScreenType dashboardScreen = new ScreenType("Dashboard Screen");
        private static final ScreenType addLeadScreen = new ScreenType("Add Lead Screen");
        private static final ScreenType contentsScreen = new ScreenType("Contents Screen");
        private static final ScreenType messagesScreen = new ScreenType("Messages Screen");
        private static final ScreenType appointmentsScreen = new ScreenType("Appointments Screen");
        private static final ScreenType leadFilterScreen = new ScreenType("Lead Filter Screen");
        private static final ScreenType searchLeadScreen = new ScreenType("Search Lead Screen");
        private static final ScreenType settingsScreen = new ScreenType("Settings Screen");
        private static final ScreenType moreScreen = new ScreenType("More Screen");
        private static final ScreenType contactDetailScreen = new ScreenType("Contact Detail Screen");
        private static final ScreenType contactDetailsEditScreen = new ScreenType("Contact Details Edit Screen");
        private static final ScreenType ordersListScreen = new ScreenType("Orders List Screen");
        private static final ScreenType addOrdersScreen = new ScreenType("Add Orders Screen");
        private static final ScreenType leadContentScreen = new ScreenType("Lead Content Screen");
        private static final ScreenType appointmentDetailsScreen = new ScreenType("Appointment Details Screen");
        private static final ScreenType changeAppointmentScreen = new ScreenType("Change Appointment Screen");
        private static final ScreenType sendMailScreen = new ScreenType("Send Mail Screen");
        private static final ScreenType loginOptionsScreen = new ScreenType("Login Options Screen");
        private final String name;

        /**
         * Static getters like this one go through ScreenTypeCompanion, which calls the matching
         * accessX method to read the private constant; ScreenType.getAppointmentDetailsScreen()
         * and ScreenType.Companion.getAppointmentDetailsScreen() therefore return the same
         * instance.
         */
        public static final ScreenType getAppointmentDetailsScreen() {
            return Companion.getAppointmentDetailsScreen();
        }

        public static final ScreenType getAppointmentsScreen() {
            return Companion.getAppointmentsScreen();
        }

        public static final ScreenType getChangeAppointmentScreen() {
            return Companion.getChangeAppointmentScreen();
        }

        public static final ScreenType getContactDetailsEditScreen() {
            return Companion.getContactDetailsEditScreen();
        }

        public static final ScreenType getContentsScreen() {
            return Companion.getContentsScreen();
        }

        public static final ScreenType getDashboardScreen() {
            return Companion.getDashboardScreen();
        }

        public static final ScreenType getLeadContentScreen() {
            return Companion.getLeadContentScreen();
        }

        public static final ScreenType getLeadFilterScreen() {
            return Companion.getLeadFilterScreen();
        }

        public static final ScreenType getLoginOptionsScreen() {
            return Companion.getLoginOptionsScreen();
        }

        public static final ScreenType getMessagesScreen() {
            return Companion.getMessagesScreen();
        }

        public static final ScreenType getMoreScreen() {
            return Companion.getMoreScreen();
        }

        public static final ScreenType getNotesScreen() {
            return Companion.getNotesScreen();
        }

        public static final ScreenType getOrdersListScreen() {
            return Companion.getOrdersListScreen();
        }

        public static final ScreenType getProfileScreen() {
            return Companion.getProfileScreen();
        }

        public static final ScreenType getQualifiersScreen() {
            return Companion.getQualifiersScreen();
        }

        public static final ScreenType getSearchLeadScreen() {
            return Companion.getSearchLeadScreen();
        }

        public static final ScreenType getSendMailScreen() {
            return Companion.getSendMailScreen();
        }

        public static final ScreenType getSettingsScreen() {
            return Companion.getSettingsScreen();
        }

        public static final ScreenType getSplashScreen() {
            return Companion.getSplashScreen();
        }

        public static final ScreenType getSurveyListScreen() {
            return Companion.getSurveyListScreen();
        }

        /**
         * The accessX methods read the private constants directly and are what the companion
         * getters call.
         */
        public static final ScreenType accessActivationScreen() {
            return activationScreen;
        }

        public static final ScreenType accessAddLeadScreen() {
            return addLeadScreen;
        }

        public static final ScreenType accessAddOrdersScreen() {
            return addOrdersScreen;
        }

        public static final ScreenType accessAppointmentDetailsScreen() {
            return appointmentDetailsScreen;
        }

        public static final ScreenType accessAppointmentsScreen() {
            return appointmentsScreen;
        }

        public static final ScreenType accessChangeAppointmentScreen() {
            return changeAppointmentScreen;
        }

        public static final ScreenType accessContactDetailsEditScreen() {
            return contactDetailsEditScreen;
        }

        public static final ScreenType accessContentsScreen() {
            return contentsScreen;
        }

        public static final ScreenType accessDashboardScreen() {
            return dashboardScreen;
        }

        public static final ScreenType accessLeadContentScreen() {
            return leadContentScreen;
        }

        public static final ScreenType accessLeadFilterScreen() {
            return leadFilterScreen;
        }

        public static final ScreenType accessLoginOptionsScreen() {
            return loginOptionsScreen;
        }

        public static final ScreenType accessMessagesScreen() {
            return messagesScreen;
        }

        public static final ScreenType accessMoreScreen() {
            return moreScreen;
        }

        public static final ScreenType accessNotesScreen() {
            return notesScreen;
        }

        public static final ScreenType accessOrdersListScreen() {
            return ordersListScreen;
        }

        public static final ScreenType accessProfileScreen() {
            return profileScreen;
        }

        public static final ScreenType accessQualifiersScreen() {
            return qualifiersScreen;
        }

        public static final ScreenType accessSearchLeadScreen() {
            return searchLeadScreen;
        }

        public static final ScreenType accessSendMailScreen() {
            return sendMailScreen;
        }

        public static final ScreenType accessSettingsScreen() {
            return settingsScreen;
        }

        public static final ScreenType accessSplashScreen() {
            return splashScreen;
        }

        public static final ScreenType accessSurveyListScreen() {
            return surveyListScreen;
        }

        /**
         * Same chain as the other static getters: static getter, then companion getter, then
         * accessActivationScreen, then the field.
         */
        public static final ScreenType getActivationScreen() {
            return Companion.getActivationScreen();
        }

        public static final ScreenType getAddLeadScreen() {
            return Companion.getAddLeadScreen();
        }

        public static final ScreenType getAddOrdersScreen() {
            return Companion.getAddOrdersScreen();
        }

        /**
         * Debug text such as Screen(name=Dashboard Screen).
         */
        public String toString() {
            return "Screen(name=" + this.name + ")";
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * Equal when the other object is a ScreenType with the same name, matching hashCode above.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof ScreenType)) {
                    return false;
                }
                ScreenType screenType = (ScreenType) obj;
                if (!Intrinsics.areEqual(this.name, screenType.name)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        public final String getName() {
            return this.name;
        }

        /**
         * Getter for each ScreenType constant that has an accessX method; each returns the shared
         * instance.
         */
        public static final class ScreenTypeCompanion {
            public ScreenType getNotesScreen() {
                return ScreenType.accessNotesScreen();
            }

            public ScreenType getAppointmentsScreen() {
                return ScreenType.accessAppointmentsScreen();
            }

            public ScreenType getChangeAppointmentScreen() {
                return ScreenType.accessChangeAppointmentScreen();
            }

            public ScreenType getProfileScreen() {
                return ScreenType.accessProfileScreen();
            }

            public ScreenType getActivationScreen() {
                return ScreenType.accessActivationScreen();
            }

            public ScreenType getAppointmentDetailsScreen() {
                return ScreenType.accessAppointmentDetailsScreen();
            }

            public ScreenType getSendMailScreen() {
                return ScreenType.accessSendMailScreen();
            }

            public ScreenType getLeadContentScreen() {
                return ScreenType.accessLeadContentScreen();
            }

            public ScreenType getAddLeadScreen() {
                return ScreenType.accessAddLeadScreen();
            }

            public ScreenType getContentsScreen() {
                return ScreenType.accessContentsScreen();
            }

            public ScreenType getContactDetailsEditScreen() {
                return ScreenType.accessContactDetailsEditScreen();
            }

            public ScreenType getLoginOptionsScreen() {
                return ScreenType.accessLoginOptionsScreen();
            }

            public ScreenType getLeadFilterScreen() {
                return ScreenType.accessLeadFilterScreen();
            }

            public ScreenType getSettingsScreen() {
                return ScreenType.accessSettingsScreen();
            }

            public ScreenType getMoreScreen() {
                return ScreenType.accessMoreScreen();
            }

            public ScreenType getAddOrdersScreen() {
                return ScreenType.accessAddOrdersScreen();
            }

            public ScreenType getDashboardScreen() {
                return ScreenType.accessDashboardScreen();
            }

            public ScreenType getMessagesScreen() {
                return ScreenType.accessMessagesScreen();
            }

            public ScreenType getOrdersListScreen() {
                return ScreenType.accessOrdersListScreen();
            }

            public ScreenType getQualifiersScreen() {
                return ScreenType.accessQualifiersScreen();
            }

            public ScreenType getSearchLeadScreen() {
                return ScreenType.accessSearchLeadScreen();
            }

            public ScreenType getSplashScreen() {
                return ScreenType.accessSplashScreen();
            }

            public ScreenType getSurveyListScreen() {
                return ScreenType.accessSurveyListScreen();
            }

            /**
             * Used only to build the Companion field; the marker argument is ignored.
             */
            public ScreenTypeCompanion(DefaultConstructorMarker defaultMarker) {
                this();
            }

            private ScreenTypeCompanion() {
            }
        }

        /**
         * Public constructor; name must be non-null and is sent as screen_name when the instance
         * is logged.
         */
        public ScreenType(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }

    /**
     * Named user property; its name is the key that logShowDetails passes to
     * FirebaseAnalytics.setUserProperty.
     */
    public static final class UserPropertyType {
        public static final UserPropertyCompanion Companion = new UserPropertyCompanion(null);
        /**
         * The property keys are generic strings; which show field each one carries is fixed by the
         * getter logShowDetails reads it through, e.g. the key reached through getEventNumber() is
         * set from Show.eventNumber.
         */
        private static final UserPropertyType eventNumber = new UserPropertyType("Property1");
        private static final UserPropertyType receiptNumber = new UserPropertyType("Property2");
        private static final UserPropertyType trackingNumber = new UserPropertyType("Property3");
        private static final UserPropertyType orgId = new UserPropertyType("Property4");
        private static final UserPropertyType randomId = new UserPropertyType("Property5");
        private final String name;

        /**
         * Static accessors hand the private constants to UserPropertyCompanion.
         */
        public static final UserPropertyType accessEventNumber() {
            return eventNumber;
        }

        public static final UserPropertyType accessReceiptNumber() {
            return receiptNumber;
        }

        public static final UserPropertyType accessTrackingNumber() {
            return trackingNumber;
        }

        public static final UserPropertyType accessOrgId() {
            return orgId;
        }

        public static final UserPropertyType accessRandomId() {
            return randomId;
        }

        /**
         * Returns the key string given to setUserProperty.
         */
        public final String getName() {
            return this.name;
        }

        /**
         * Debug text such as UserProperty(name=...), built from the name.
         */
        public String toString() {
            return "UserProperty(name=" + this.name + ")";
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * Equal when the other object is a UserPropertyType with the same name.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof UserPropertyType)) {
                    return false;
                }
                UserPropertyType userPropertyType = (UserPropertyType) obj;
                if (!Intrinsics.areEqual(this.name, userPropertyType.name)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        /**
         * Getters used by logShowDetails to pick each property key; getRandomId() is the one used
         * when there is no current show.
         */
        public static final class UserPropertyCompanion {
            public UserPropertyType getEventNumber() {
                return UserPropertyType.accessEventNumber();
            }

            public UserPropertyType getRandomId() {
                return UserPropertyType.accessRandomId();
            }

            public UserPropertyType getReceiptNumber() {
                return UserPropertyType.accessReceiptNumber();
            }

            public UserPropertyType getTrackingNumber() {
                return UserPropertyType.accessTrackingNumber();
            }

            public UserPropertyType getOrgId() {
                return UserPropertyType.accessOrgId();
            }

            /**
             * Used only to build the Companion field; the marker argument is ignored.
             */
            public UserPropertyCompanion(DefaultConstructorMarker defaultMarker) {
                this();
            }

            private UserPropertyCompanion() {
            }
        }

        /**
         * Public constructor; a null name throws a Kotlin null-check exception.
         */
        public UserPropertyType(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }

    /**
     * Names the UI element behind an event; logCustomEvent sends its name as the Label param.
     */
    public static final class UiLabel {
        public static final UiLabelCompanion Companion = new UiLabelCompanion(null);
        /**
         * Each constant's name is the exact string stored in the Label param, so renaming one
         * changes what analytics shows for that element.
         */
        private static final UiLabel syncAllMenu = new UiLabel("SyncAllMenu");
        private static final UiLabel refreshMenu = new UiLabel("RefreshMenu");
        private static final UiLabel syncContentMenu = new UiLabel("SyncContentMenu");
        private static final UiLabel syncMessageMenu = new UiLabel("SyncMessageMenu");
        private static final UiLabel syncAppointmentsMenu = new UiLabel("SyncAppointmentsMenu");
        private static final UiLabel dashboardMenuNavigationDrawer = new UiLabel("DashboardMenuNavigationDrawer");
        private static final UiLabel addLeadMenuNavigationDrawer = new UiLabel("AddLeadMenuNavigationDrawer");
        private static final UiLabel viewLeadMenuNavigationDrawer = new UiLabel("ViewLeadMenuNavigationDrawer");
        private static final UiLabel syncLeadMenuNavigationDrawer = new UiLabel("SyncLeadMenuNavigationDrawer");
        private static final UiLabel contentMenuNavigationDrawer = new UiLabel("ContentMenuNavigationDrawer");
        private static final UiLabel appointmentsMenuNavigationDrawer = new UiLabel("AppointmentsMenuNavigationDrawer");
        private static final UiLabel messagesMenuNavigationDrawer = new UiLabel("MessagesMenuNavigationDrawer");
        private static final UiLabel settingsMenuNavigationDrawer = new UiLabel("SettingsMenuNavigationDrawer");
        private static final UiLabel moreMenuNavigationDrawer = new UiLabel("MoreMenuNavigationDrawer");
        private static final UiLabel searchLeads = new UiLabel("SearchLeads");
        private static final UiLabel filterLeads = new UiLabel("FilterLeads");
        private static final UiLabel editContactDetails = new UiLabel("EditContactDetails");
        private static final UiLabel loginButton = new UiLabel("LoginButton");
        private static final UiLabel additionalLoginButton = new UiLabel("AdditionalLoginButton");
        private static final UiLabel addLeadButtonDashboard = new UiLabel("AddLeadButtonDashboard");
        private static final UiLabel leadListButtonDashboard = new UiLabel("LeadListButtonDashboard");
        private static final UiLabel appointmentsListButtonDashboard = new UiLabel("AppointmentsListButtonDashboard");
        private static final UiLabel contentListButtonDashboard = new UiLabel("ContentListButtonDashboard");
        private static final UiLabel enterEmailAddress = new UiLabel("EnterEmailAddress");
        private static final UiLabel scanBadge = new UiLabel("ScanBadge");
        private static final UiLabel enterBadgeNumber = new UiLabel("EnterBadgeNumber");
        private static final UiLabel scanHelpButton = new UiLabel("ScanHelpButton");
        private static final UiLabel appointmentsChanges = new UiLabel("AppointmentsChanges");
        private static final UiLabel declineAppointment = new UiLabel("DeclineAppointment");
        private static final UiLabel acceptAppointment = new UiLabel("AcceptAppointment");
        private static final UiLabel cancelAppointment = new UiLabel("CancelAppointment");
        private static final UiLabel deleteAppointment = new UiLabel("DeleteAppointment");
        private static final UiLabel activateShow = new UiLabel("ActivateShow");
        private static final UiLabel deactivateShow = new UiLabel("DeactivateShow");
        private static final UiLabel activatePrinter = new UiLabel("ActivatePrinter");
        private static final UiLabel deactivatePrinter = new UiLabel("DeactivatePrinter");
        private static final UiLabel deviceCheckin = new UiLabel("DeviceCheckin");
        private static final UiLabel deviceProfile = new UiLabel("DeviceProfile");
        private static final UiLabel myLeads = new UiLabel("MyLeads");
        private static final UiLabel qualifiersCardLeadScreen = new UiLabel("QualifiersCardLeadScreen");
        private static final UiLabel notesCardLeadScreen = new UiLabel("NotesCardLeadScreen");
        private static final UiLabel surveysCardLeadScreen = new UiLabel("SurveysCardLeadScreen");
        private static final UiLabel matchedCardLeadScreen = new UiLabel("MatchedCardLeadScreen");
        private static final UiLabel addOrderCardLeadScreen = new UiLabel("AddOrderCardLeadScreen");
        private static final UiLabel listOrderCardLeadScreen = new UiLabel("ListOrderCardLeadScreen");
        private static final UiLabel quickScan = new UiLabel("QuickScan");
        private static final UiLabel normalScan = new UiLabel("NormalScan");
        private static final UiLabel notes = new UiLabel("Notes");
        private static final UiLabel qualifiers = new UiLabel("Qualifiers");
        private static final UiLabel surveys = new UiLabel("Surveys");
        private static final UiLabel orders = new UiLabel("Orders");
        private static final UiLabel country = new UiLabel("Country");
        private static final UiLabel state = new UiLabel("State");
        private static final UiLabel startDate = new UiLabel("StartDate");
        private static final UiLabel endDate = new UiLabel("EndDate");
        private static final UiLabel createOrder = new UiLabel("CreateOrder");
        private static final UiLabel orderUpdate = new UiLabel("OrderUpdate");
        private static final UiLabel addOrderOrdersPage = new UiLabel("AddOrderOrdersPage");
        private static final UiLabel sendContent = new UiLabel("SendContent");
        private static final UiLabel additionalShows = new UiLabel("AdditionalShows");
        private static final UiLabel selectShow = new UiLabel("SelectShow");
        private static final UiLabel addShow = new UiLabel("AddShow");
        private static final UiLabel sendMail = new UiLabel("SendMail");
        private static final UiLabel useDefaultTemplate = new UiLabel("UseDefaultTemplate");
        private static final UiLabel contentOpen = new UiLabel("ContentOpen");
        private final String name;

        /**
         * Static accessors like this one hand the private constants to UiLabelCompanion.
         */
        public static final UiLabel accessEnterEmailAddress() {
            return enterEmailAddress;
        }

        public static final UiLabel accessFilterLeads() {
            return filterLeads;
        }

        public static final UiLabel accessLeadListButtonDashboard() {
            return leadListButtonDashboard;
        }

        public static final UiLabel accessLoginButton() {
            return loginButton;
        }

        public static final UiLabel accessMessagesMenuNavigationDrawer() {
            return messagesMenuNavigationDrawer;
        }

        public static final UiLabel accessMoreMenuNavigationDrawer() {
            return moreMenuNavigationDrawer;
        }

        public static final UiLabel accessNotes() {
            return notes;
        }

        public static final UiLabel accessOrderUpdate() {
            return orderUpdate;
        }

        public static final UiLabel accessOrders() {
            return orders;
        }

        public static final UiLabel accessQualifiers() {
            return qualifiers;
        }

        public static final UiLabel accessScanBadge() {
            return scanBadge;
        }

        public static final UiLabel accessScanHelpButton() {
            return scanHelpButton;
        }

        public static final UiLabel accessSendMail() {
            return sendMail;
        }

        public static final UiLabel accessSettingsMenuNavigationDrawer() {
            return settingsMenuNavigationDrawer;
        }

        public static final UiLabel accessStartDate() {
            return startDate;
        }

        public static final UiLabel accessState() {
            return state;
        }

        public static final UiLabel accessSurveys() {
            return surveys;
        }

        public static final UiLabel accessSyncAllMenu() {
            return syncAllMenu;
        }

        public static final UiLabel accessSyncAppointmentsMenu() {
            return syncAppointmentsMenu;
        }

        public static final UiLabel accessSyncContentMenu() {
            return syncContentMenu;
        }

        public static final UiLabel accessSyncLeadMenuNavigationDrawer() {
            return syncLeadMenuNavigationDrawer;
        }

        public static final UiLabel accessSyncMessageMenu() {
            return syncMessageMenu;
        }

        public static final UiLabel accessUseDefaultTemplate() {
            return useDefaultTemplate;
        }

        public static final UiLabel accessViewLeadMenuNavigationDrawer() {
            return viewLeadMenuNavigationDrawer;
        }

        public static final UiLabel accessAcceptAppointment() {
            return acceptAppointment;
        }

        public static final UiLabel accessActivatePrinter() {
            return activatePrinter;
        }

        public static final UiLabel accessActivateShow() {
            return activateShow;
        }

        public static final UiLabel accessAddLeadButtonDashboard() {
            return addLeadButtonDashboard;
        }

        public static final UiLabel accessAddLeadMenuNavigationDrawer() {
            return addLeadMenuNavigationDrawer;
        }

        public static final UiLabel accessAddOrderOrdersPage() {
            return addOrderOrdersPage;
        }

        public static final UiLabel accessAdditionalLoginButton() {
            return additionalLoginButton;
        }

        public static final UiLabel accessAdditionalShows() {
            return additionalShows;
        }

        public static final UiLabel accessAppointmentsChanges() {
            return appointmentsChanges;
        }

        public static final UiLabel accessAppointmentsListButtonDashboard() {
            return appointmentsListButtonDashboard;
        }

        public static final UiLabel accessAppointmentsMenuNavigationDrawer() {
            return appointmentsMenuNavigationDrawer;
        }

        public static final UiLabel accessCancelAppointment() {
            return cancelAppointment;
        }

        public static final UiLabel accessContentListButtonDashboard() {
            return contentListButtonDashboard;
        }

        public static final UiLabel accessContentMenuNavigationDrawer() {
            return contentMenuNavigationDrawer;
        }

        public static final UiLabel accessContentOpen() {
            return contentOpen;
        }

        public static final UiLabel accessCountry() {
            return country;
        }

        public static final UiLabel accessCreateOrder() {
            return createOrder;
        }

        public static final UiLabel accessDashboardMenuNavigationDrawer() {
            return dashboardMenuNavigationDrawer;
        }

        public static final UiLabel accessDeactivatePrinter() {
            return deactivatePrinter;
        }

        public static final UiLabel accessDeactivateShow() {
            return deactivateShow;
        }

        public static final UiLabel accessDeclineAppointment() {
            return declineAppointment;
        }

        public static final UiLabel accessDeleteAppointment() {
            return deleteAppointment;
        }

        public static final UiLabel accessDeviceCheckin() {
            return deviceCheckin;
        }

        public static final UiLabel accessDeviceProfile() {
            return deviceProfile;
        }

        public static final UiLabel accessEndDate() {
            return endDate;
        }

        public static final UiLabel accessEnterBadgeNumber() {
            return enterBadgeNumber;
        }

        /**
         * Debug text such as Label(name=ContentOpen); the Label param itself carries only the
         * name.
         */
        public String toString() {
            return "Label(name=" + this.name + ")";
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * Equal when the other object is a UiLabel with the same name.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof UiLabel)) {
                    return false;
                }
                UiLabel uiLabel = (UiLabel) obj;
                if (!Intrinsics.areEqual(this.name, uiLabel.name)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        /**
         * Returns the string logCustomEvent stores under the Label key.
         */
        public final String getName() {
            return this.name;
        }

        /**
         * Getters for the shared UiLabel constants, such as UiLabel.Companion.getContentOpen()
         * used by contentClick.
         */
        public static final class UiLabelCompanion {
            public UiLabel getSyncAllMenu() {
                return UiLabel.accessSyncAllMenu();
            }

            public UiLabel getSyncLeadMenuNavigationDrawer() {
                return UiLabel.accessSyncLeadMenuNavigationDrawer();
            }

            public UiLabel getContentMenuNavigationDrawer() {
                return UiLabel.accessContentMenuNavigationDrawer();
            }

            public UiLabel getAppointmentsMenuNavigationDrawer() {
                return UiLabel.accessAppointmentsMenuNavigationDrawer();
            }

            public UiLabel getMessagesMenuNavigationDrawer() {
                return UiLabel.accessMessagesMenuNavigationDrawer();
            }

            public UiLabel getSyncAppointmentsMenu() {
                return UiLabel.accessSyncAppointmentsMenu();
            }

            public UiLabel getAdditionalLoginButton() {
                return UiLabel.accessAdditionalLoginButton();
            }

            public UiLabel getEnterEmailAddress() {
                return UiLabel.accessEnterEmailAddress();
            }

            public UiLabel getEnterBadgeNumber() {
                return UiLabel.accessEnterBadgeNumber();
            }

            public UiLabel getSyncMessageMenu() {
                return UiLabel.accessSyncMessageMenu();
            }

            public UiLabel getDeactivateShow() {
                return UiLabel.accessDeactivateShow();
            }

            public UiLabel getSendMail() {
                return UiLabel.accessSendMail();
            }

            public UiLabel getDeviceProfile() {
                return UiLabel.accessDeviceProfile();
            }

            public UiLabel getMoreMenuNavigationDrawer() {
                return UiLabel.accessMoreMenuNavigationDrawer();
            }

            public UiLabel getCountry() {
                return UiLabel.accessCountry();
            }

            public UiLabel getDashboardMenuNavigationDrawer() {
                return UiLabel.accessDashboardMenuNavigationDrawer();
            }

            public UiLabel getSurveys() {
                return UiLabel.accessSurveys();
            }

            public UiLabel getOrderUpdate() {
                return UiLabel.accessOrderUpdate();
            }

            public UiLabel getContentListButtonDashboard() {
                return UiLabel.accessContentListButtonDashboard();
            }

            public UiLabel getViewLeadMenuNavigationDrawer() {
                return UiLabel.accessViewLeadMenuNavigationDrawer();
            }

            public UiLabel getState() {
                return UiLabel.accessState();
            }

            public UiLabel getScanBadge() {
                return UiLabel.accessScanBadge();
            }

            public UiLabel getAddLeadButtonDashboard() {
                return UiLabel.accessAddLeadButtonDashboard();
            }

            public UiLabel getAppointmentsListButtonDashboard() {
                return UiLabel.accessAppointmentsListButtonDashboard();
            }

            public UiLabel getStartDate() {
                return UiLabel.accessStartDate();
            }

            public UiLabel getDeviceCheckin() {
                return UiLabel.accessDeviceCheckin();
            }

            public UiLabel getOrders() {
                return UiLabel.accessOrders();
            }

            public UiLabel getLeadListButtonDashboard() {
                return UiLabel.accessLeadListButtonDashboard();
            }

            public UiLabel getEndDate() {
                return UiLabel.accessEndDate();
            }

            public UiLabel getFilterLeads() {
                return UiLabel.accessFilterLeads();
            }

            public UiLabel getContentOpen() {
                return UiLabel.accessContentOpen();
            }

            public UiLabel getLoginButton() {
                return UiLabel.accessLoginButton();
            }

            public UiLabel getScanHelpButton() {
                return UiLabel.accessScanHelpButton();
            }

            public UiLabel getQualifiers() {
                return UiLabel.accessQualifiers();
            }

            public UiLabel getActivatePrinter() {
                return UiLabel.accessActivatePrinter();
            }

            public UiLabel getAddOrderOrdersPage() {
                return UiLabel.accessAddOrderOrdersPage();
            }

            public UiLabel getCancelAppointment() {
                return UiLabel.accessCancelAppointment();
            }

            public UiLabel getAcceptAppointment() {
                return UiLabel.accessAcceptAppointment();
            }

            public UiLabel getAddLeadMenuNavigationDrawer() {
                return UiLabel.accessAddLeadMenuNavigationDrawer();
            }

            public UiLabel getUseDefaultTemplate() {
                return UiLabel.accessUseDefaultTemplate();
            }

            public UiLabel getAdditionalShows() {
                return UiLabel.accessAdditionalShows();
            }

            public UiLabel getSyncContentMenu() {
                return UiLabel.accessSyncContentMenu();
            }

            public UiLabel getCreateOrder() {
                return UiLabel.accessCreateOrder();
            }

            public UiLabel getNotes() {
                return UiLabel.accessNotes();
            }

            public UiLabel getActivateShow() {
                return UiLabel.accessActivateShow();
            }

            public UiLabel getSettingsMenuNavigationDrawer() {
                return UiLabel.accessSettingsMenuNavigationDrawer();
            }

            public UiLabel getDeclineAppointment() {
                return UiLabel.accessDeclineAppointment();
            }

            public UiLabel getAppointmentsChanges() {
                return UiLabel.accessAppointmentsChanges();
            }

            public UiLabel getDeactivatePrinter() {
                return UiLabel.accessDeactivatePrinter();
            }

            public UiLabel getDeleteAppointment() {
                return UiLabel.accessDeleteAppointment();
            }

            /**
             * Used only to build the Companion field; the marker argument is ignored.
             */
            public UiLabelCompanion(DefaultConstructorMarker defaultMarker) {
                this();
            }

            private UiLabelCompanion() {
            }
        }

        /**
         * Public constructor; a null name throws a Kotlin null-check exception.
         */
        public UiLabel(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }

    /**
     * Kind of user action, sent as the Action param by logCustomEvent; two shared constants are
     * defined.
     */
    public static final class ActionType {
        public static final ActionTypeCompanion Companion = new ActionTypeCompanion(null);
        /**
         * "ButtonClick" is used by contentClick and "MenuSelection" by refreshButtonClicked.
         */
        private static final ActionType buttonClick = new ActionType("ButtonClick");
        private static final ActionType menuSelection = new ActionType("MenuSelection");
        private final String name;

        public static final ActionType accessButtonClick() {
            return buttonClick;
        }

        public static final ActionType accessMenuSelection() {
            return menuSelection;
        }

        /**
         * Debug text such as Action(name=ButtonClick).
         */
        public String toString() {
            return "Action(name=" + this.name + ")";
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * Equal when the other object is an ActionType with the same name.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof ActionType)) {
                    return false;
                }
                ActionType actionType = (ActionType) obj;
                if (!Intrinsics.areEqual(this.name, actionType.name)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        public final String getName() {
            return this.name;
        }

        /**
         * Getters for the two shared ActionType constants.
         */
        public static final class ActionTypeCompanion {
            public ActionType getMenuSelection() {
                return ActionType.accessMenuSelection();
            }

            public ActionType getButtonClick() {
                return ActionType.accessButtonClick();
            }

            /**
             * Used only to build the Companion field; the marker argument is ignored.
             */
            public ActionTypeCompanion(DefaultConstructorMarker defaultMarker) {
                this();
            }

            private ActionTypeCompanion() {
            }
        }

        /**
         * Public constructor; a null name throws a Kotlin null-check exception.
         */
        public ActionType(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }

    /**
     * Bundle key names. "Action", "Label" and "Value" are the keys that logEvent and logParamEvent
     * write. Any ParamKey can be a map key for logCustomEventMap, which uses getName() as the
     * bundle key.
     */
    public static final class ParamKey {
        public static final ParamKeyCompanion Companion = new ParamKeyCompanion(null);
        private static final ParamKey action = new ParamKey("Action");
        private static final ParamKey label = new ParamKey("Label");
        private static final ParamKey value = new ParamKey("Value");
        /**
         * ShowID, DeviceTrackingNumber and CompanyID are not written by any helper in this file;
         * they reach a bundle through logCustomEventMap or a bundle the caller builds.
         */
        private static final ParamKey showId = new ParamKey("ShowID");
        private static final ParamKey deviceTrackingNumber = new ParamKey("DeviceTrackingNumber");
        private static final ParamKey companyId = new ParamKey("CompanyID");
        private final String name;

        /**
         * Static accessors like this one hand the private constants to ParamKeyCompanion.
         */
        public static final ParamKey accessAction() {
            return action;
        }

        public static final ParamKey accessCompanyId() {
            return companyId;
        }

        public static final ParamKey accessDeviceTrackingNumber() {
            return deviceTrackingNumber;
        }

        public static final ParamKey accessLabel() {
            return label;
        }

        public static final ParamKey accessShowId() {
            return showId;
        }

        public static final ParamKey accessValue() {
            return value;
        }

        /**
         * The bundle key string used on every logging path; equality goes by this name too, so
         * equal-named keys match in map lookups.
         */
        public final String getName() {
            return this.name;
        }

        /**
         * Debug text such as Param(name=Action).
         */
        public String toString() {
            return "Param(name=" + this.name + ")";
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * Equal when the other object is a ParamKey with the same name.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof ParamKey)) {
                    return false;
                }
                ParamKey paramKey = (ParamKey) obj;
                if (!Intrinsics.areEqual(this.name, paramKey.name)) {
                    return false;
                }
                return true;
            }
            return true;
        }

        /**
         * Getters for the shared ParamKey constants; logEvent and logParamEvent read getAction(),
         * getLabel() and getValue() through it.
         */
        public static final class ParamKeyCompanion {
            public ParamKey getLabel() {
                return ParamKey.accessLabel();
            }

            public ParamKey getCompanyId() {
                return ParamKey.accessCompanyId();
            }

            public ParamKey getShowId() {
                return ParamKey.accessShowId();
            }

            public ParamKey getAction() {
                return ParamKey.accessAction();
            }

            public ParamKey getDeviceTrackingNumber() {
                return ParamKey.accessDeviceTrackingNumber();
            }

            public ParamKey getValue() {
                return ParamKey.accessValue();
            }

            /**
             * Used only to build the Companion field; the marker argument is ignored.
             */
            public ParamKeyCompanion(DefaultConstructorMarker defaultMarker) {
                this();
            }

            private ParamKeyCompanion() {
            }
        }

        /**
         * Public constructor; a null name throws a Kotlin null-check exception.
         */
        public ParamKey(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }
}
