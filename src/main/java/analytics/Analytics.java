/*
 * Turns app actions into analytics events. The single AnalyticsEvents instance `events` and the
 * static EulaAcceptor methods each pick fixed event, action and label constants from EventTracker
 * and pass them to EventTracker.Companion.logCustomEvent, or build a parameter map for
 * logCustomEventMap. Three methods attach show data: sendShowDetails and
 * sendShowDetailsIfAvailable read ExhibitorApp's current show, and sendEventNumber uses the number
 * its caller passes. No state is kept between calls, so every event is built afresh from constants
 * and from the current show at the moment of the call.
 */
package analytics;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Show;

import java.util.HashMap;
import java.util.Map;

import analytics.EventTracker.ActionType;
import analytics.EventTracker.EventType;
import analytics.EventTracker.ParamKey;
import analytics.EventTracker.UiLabel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Shared holder for the one AnalyticsEvents instance, `events`, through which the app's tracking
 * calls go, and for the EulaAcceptor click events. Both log through EventTracker.
 */
public abstract class Analytics {
    /**
     * Callers reach the tracking methods through this shared object. AnalyticsEvents holds no
     * fields, so every call depends only on its constants and on the current show.
     */
    public static final AnalyticsEvents events = new AnalyticsEvents(null);

    public static final class AnalyticsEvents {
        private AnalyticsEvents() {
        }

        /**
         * The marker argument is ignored. This constructor only gives a public route to the
         * private one, which is how `events` is built.
         */
        public AnalyticsEvents(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each method sends a fixed triple of event type, action type and label, with no value.
         * The triple is the whole meaning of the call, so changing one pairing changes what every
         * caller of that method records.
         */
        private static void track(EventType eventType, ActionType actionType, UiLabel uiLabel) {
            // The null last argument means no value is attached to these events. The methods below
            // that need data build a map and use logCustomEventMap instead.
            EventTracker.Companion.logCustomEvent(eventType, actionType, uiLabel, null);
        }

        public final void trackUserLogin() {
            // trackUserLogin, trackScanLogin and trackActivationComplete share the logins event
            // type and the button-click action. Only the label separates them, so swapping two
            // labels would silently swap what the three calls record.
            track(EventType.Companion.getLogins(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getLoginButton());
        }

        public final void trackScanLogin() {
            track(EventType.Companion.getLogins(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getAdditionalLoginButton());
        }

        public final void trackActivationComplete() {
            track(EventType.Companion.getLogins(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getActivateShow());
        }

        /** The typed show number, sent when the activation screen regains focus (after the EULA). */
        public final void trackLoginAttempt(String eventNumber) {
            // Delegates to sendEventNumber, so the typed number is logged under the EULA-accepted
            // event type, not under logins.
            sendEventNumber(eventNumber);
        }

        /** The EULA accepted from the More screen, with the current show's details. */
        public final void logEulaAccepted() {
            // Takes the null-checked path, so nothing is logged when no show is current.
            sendShowDetailsIfAvailable();
        }

        /** A show activated and made current. */
        public final void logShowActivated() {
            // Goes through sendShowDetails, which reads the current show without a null check. A
            // show must therefore already be current when this is called.
            sendShowDetails();
        }

        public final void trackAccept() {
            // The five appointment methods share the appointments event type and the
            // menu-selection action. trackProposeNewTime below records the appointments-changes
            // label, not a label of its own name.
            track(EventType.Companion.getAppointments(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getAcceptAppointment());
        }

        public final void trackDecline() {
            track(EventType.Companion.getAppointments(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getDeclineAppointment());
        }

        public final void trackCancel() {
            track(EventType.Companion.getAppointments(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getCancelAppointment());
        }

        public final void trackDelete() {
            track(EventType.Companion.getAppointments(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getDeleteAppointment());
        }

        public final void trackProposeNewTime() {
            track(EventType.Companion.getAppointments(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getAppointmentsChanges());
        }

        public final void trackFilterOpened() {
            // Opening the filter is a menu selection. The eight field filters below use button
            // click under the same filter-leads event type, so the action type is what separates
            // opening from choosing a field.
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getFilterLeads());
        }

        public final void logNotesFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getNotes());
        }

        public final void logQualifiersFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getQualifiers());
        }

        public final void logSurveysFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getSurveys());
        }

        public final void logOrdersFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getOrders());
        }

        public final void logCountryFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getCountry());
        }

        public final void logStateFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getState());
        }

        public final void logStartDateFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getStartDate());
        }

        public final void logEndDateFilter() {
            track(EventType.Companion.getFilterLeads(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getEndDate());
        }

        public final void logScanInfoOpened() {
            // The four add-lead methods share the add-lead event and the button-click action and
            // differ only by label.
            track(EventType.Companion.getAddLead(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getScanHelpButton());
        }

        public final void onEmailEntrySelected() {
            track(EventType.Companion.getAddLead(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getEnterEmailAddress());
        }

        public final void onScanSelected() {
            track(EventType.Companion.getAddLead(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getScanBadge());
        }

        public final void onBadgeEntrySelected() {
            track(EventType.Companion.getAddLead(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getEnterBadgeNumber());
        }

        /** The edit icon of an order on the orders page, which opens the order page. */
        public final void trackOrderEdit() {
            track(EventType.Companion.getOrders(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getAddOrderOrdersPage());
        }

        /** An order created. */
        public final void notifyDataChanged() {
            // Only logs the create-order label. It changes no data and notifies nothing.
            track(EventType.Companion.getOrders(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getCreateOrder());
        }

        /** An order updated. */
        public final void notifyDataSynced() {
            // Only logs the order-update label under the orders event, like notifyDataChanged
            // above.
            track(EventType.Companion.getOrders(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getOrderUpdate());
        }

        /**
         * Builds one to three parameters from the current show and logs them as the
         * activation-done event. The show id is the int event number as text, e.g. eventNumber
         * 4512 gives "4512". Tracking number and company id join the map only when they are
         * present.
         */
        public final void sendShowDetails() {
            // No null check here: with no current show, the field read on the next lines throws.
            // The caller must make sure a show is set first.
            Show show = ExhibitorApp.getCurrentShow();
            Map<ParamKey, String> eventParams = new HashMap<>();
            ParamKey showIdKey = ParamKey.Companion.getShowId();
            String eventNumberText = Integer.toString(show.eventNumber);
            // Integer.toString never returns null, so this check always passes.
            Intrinsics.checkNotNullExpressionValue(eventNumberText, "toString(it.eventNumber)");
            eventParams.put(showIdKey, eventNumberText);
            ParamKey deviceTrackingNumberKey = ParamKey.Companion.getDeviceTrackingNumber();
            // trackingNumber and orgID are reference fields that may be null. Each one is
            // stored only when it is not null.
            String trackingNumber = show.trackingNumber;
            if (trackingNumber != null) {
                eventParams.put(deviceTrackingNumberKey, trackingNumber);
            }
            ParamKey companyIdKey = ParamKey.Companion.getCompanyId();
            String orgId = show.orgID;
            if (orgId != null) {
                eventParams.put(companyIdKey, orgId);
            }
            // Activation-done is the event type here. The two other map methods log EULA-accepted
            // instead.
            EventTracker.Companion.logCustomEventMap(EventType.Companion.getActivationDone(), eventParams);
        }

        public final void sendEventNumber(String eventNumber) {
            // A null eventNumber throws here before any map is built or anything is logged.
            Intrinsics.checkNotNullParameter(eventNumber, "eventNumber");
            Map<ParamKey, String> eventParams = new HashMap<>();
            ParamKey showIdKey = ParamKey.Companion.getShowId();
            // The string goes in unparsed, so it need not be numeric. Unlike the show-based
            // methods, no tracking number or company id is sent.
            eventParams.put(showIdKey, eventNumber);
            EventTracker.Companion.logCustomEventMap(EventType.Companion.getEulaAccepted(), eventParams);
        }

        /**
         * Builds the same map as sendShowDetails but returns without logging when no show is
         * current. It logs under EULA-accepted rather than activation-done. A change to the
         * parameter set has to be made in both methods, or the two events will carry different
         * keys.
         */
        public final void sendShowDetailsIfAvailable() {
            Show show = ExhibitorApp.getCurrentShow();
            if (show != null) {
                Map<ParamKey, String> eventParams = new HashMap<>();
                ParamKey showIdKey = ParamKey.Companion.getShowId();
                String eventNumberText = Integer.toString(show.eventNumber);
                Intrinsics.checkNotNullExpressionValue(eventNumberText, "toString(it.eventNumber)");
                eventParams.put(showIdKey, eventNumberText);
                ParamKey deviceTrackingNumberKey = ParamKey.Companion.getDeviceTrackingNumber();
                String trackingNumber = show.trackingNumber;
                if (trackingNumber != null) {
                    eventParams.put(deviceTrackingNumberKey, trackingNumber);
                }
                ParamKey companyIdKey = ParamKey.Companion.getCompanyId();
                String orgId = show.orgID;
                if (orgId != null) {
                    eventParams.put(companyIdKey, orgId);
                }
                EventTracker.Companion.logCustomEventMap(EventType.Companion.getEulaAccepted(), eventParams);
            }
        }
    }

    /**
     * Click events of the content, mail and show-list screens.
     */
    public static final class EulaAcceptor {
        /**
         * All members are static, so no instance is ever needed.
         */
        private EulaAcceptor() {
        }

        /** "Use default template" switched on in the mail screen. */
        public static void trackTemplateEnabled() {
            EventTracker.Companion.logCustomEvent(EventType.Companion.getContents(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getUseDefaultTemplate(), null);
        }

        public static void trackMailSent() {
            // Logged under the contents event, like trackTemplateEnabled, and told apart from it
            // only by the send-mail label.
            EventTracker.Companion.logCustomEvent(EventType.Companion.getContents(), ActionType.Companion.getButtonClick(), UiLabel.Companion.getSendMail(), null);
        }

        /** "Add show" chosen in the show list. */
        public static void trackIntermediateTour() {
            // Uses the additional-shows constant as both the event type and the label.
            EventTracker.Companion.logCustomEvent(EventType.Companion.getAdditionalShows(), ActionType.Companion.getMenuSelection(), UiLabel.Companion.getAdditionalShows(), null);
        }

        /** A content item opened; the same event as in the content tab. */
        public static void onContentOpened() {
            // Records whatever EventTracker's contentClick records, not a triple built here.
            EventTracker.Companion.contentClick();
        }
    }
}
