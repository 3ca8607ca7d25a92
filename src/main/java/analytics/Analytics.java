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
 * Shared holder for the one AnalyticsEvents instance. Every tracking call in the app goes through
 * `events`.
 */
public abstract class Analytics {
    /**
     * The marker constructor only chains to the private no-arg one and ignores its argument, so
     * passing null is fine.
     */
    public static final AnalyticsEvents events = new AnalyticsEvents(null);

    public static final class AnalyticsEvents {
        private AnalyticsEvents() {
        }

        /**
         * The marker parameter is never read. Its only role is to give outside code a public way
         * to construct the class.
         */
        public AnalyticsEvents(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each log method sends a fixed triple of event type, action type and label, with null for
         * the parameter map. The triple is the whole meaning of the call, so changing one pairing
         * changes what every caller of that method records.
         */
        public final void logSessionStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSessionStart(), null);
        }

        public final void logSessionEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getLogin(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSessionEnd(), null);
        }

        public final void logLoginSuccess() {
            EventTracker.Companion.trackEvent(EventType.Companion.getLogin(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getLoginSuccess(), null);
        }

        public final void logSyncStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getSyncStart(), null);
        }

        public final void logSyncEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSync(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSyncEnd(), null);
        }

        public final void logUploadStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getUpload(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getUploadStart(), null);
        }

        public final void logUploadEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getUploadEnd(), null);
        }

        public final void logDownloadStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getDownloadStart(), null);
        }

        public final void logDownloadEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getDownloadEnd(), null);
        }

        public final void logScanStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScan(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getScanStart(), null);
        }

        public final void logScanEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getContent(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getScanEnd(), null);
        }

        public final void logPrintStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getPrintStart(), null);
        }

        public final void logPrintEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getPrintEnd(), null);
        }

        public final void logPaymentStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getLogin(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getPaymentStart(), null);
        }

        public final void logPaymentEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getLogin(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getPaymentEnd(), null);
        }

        public final void logBadgeStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScan(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getBadgeStart(), null);
        }

        public final void logBadgeEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getBadgeEnd(), null);
        }

        public final void logSearchStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSearchStart(), null);
        }

        public final void logSearchEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSearchEnd(), null);
        }

        public final void logFilterStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getFilterStart(), null);
        }

        public final void logFilterEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getExport(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getFilterEnd(), null);
        }

        public final void logExportStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getExport(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getExportStart(), null);
        }

        public final void logExportEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getExport(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getExportEnd(), null);
        }

        public final void logImportStart() {
            EventTracker.Companion.trackEvent(EventType.Companion.getExport(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getImportStart(), null);
        }

        public final void logImportEnd() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getImportEnd(), null);
        }

        public final void logSettingsOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScan(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSettingsOpen(), null);
        }

        /**
         * Precondition: a current show must be set. The show is not null-tested here, so with no
         * current show the first field read throws NullPointerException. Use
         * sendShowDetailsIfAvailable when the show may be absent.
         */
        public final void sendShowDetails() {
            Show show = ExhibitorApp.getCurrentShow();
            // This is a HashMap, so key order is not kept. Each ParamKey is put once; a second put
            // with the same key would replace the first value.
            Map<ParamKey, String> eventParams = new HashMap<>();
            ParamKey showIdKey = ParamKey.Companion.getShowId();
            // eventNumber is an int written out as decimal text, for example 1234 becomes "1234".
            // Integer.toString never returns null.
            String eventNumberText = Integer.toString(show.eventNumber);
            Intrinsics.checkNotNullExpressionValue(eventNumberText, "toString(it.eventNumber)");
            eventParams.put(showIdKey, eventNumberText);
            ParamKey deviceTrackingNumberKey = ParamKey.Companion.getDeviceTrackingNumber();
            // trackingNumber and orgID are reference fields that may be null. Each one goes
            // through Checks before it is stored.
            String trackingNumber = show.trackingNumber;
            Intrinsics.checkNotNullExpressionValue(trackingNumber, "it.trackingNumber");
            eventParams.put(deviceTrackingNumberKey, trackingNumber);
            ParamKey companyIdKey = ParamKey.Companion.getCompanyId();
            String orgId = show.orgID;
            Intrinsics.checkNotNullExpressionValue(orgId, "it.orgID");
            eventParams.put(companyIdKey, orgId);
            // These are the same three keys that sendShowDetailsIfAvailable builds, but this
            // method sends them under the activation-done event type instead of EULA-accepted.
            EventTracker.Companion.trackEventWithParams(EventType.Companion.getActivationDone(), eventParams);
        }

        public final void logListOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getListOpen(), null);
        }

        /**
         * The caller's text is stored as the show id exactly as given, with no conversion. Only
         * this one key is sent.
         */
        public final void sendEventNumber(String eventNumber) {
            Intrinsics.checkNotNullParameter(eventNumber, "eventNumber");
            Map<ParamKey, String> eventParams = new HashMap<>();
            ParamKey showIdKey = ParamKey.Companion.getShowId();
            eventParams.put(showIdKey, eventNumber);
            EventTracker.Companion.trackEventWithParams(EventType.Companion.getEulaAccepted(), eventParams);
        }

        /**
         * Does nothing when no show is current. Otherwise it sends the same three-key map as
         * sendShowDetails, tagged as EULA-accepted.
         */
        public final void sendShowDetailsIfAvailable() {
            // The show is read once into a local variable. All three values therefore come from
            // the same show even if the current show changes during the call.
            Show show = ExhibitorApp.getCurrentShow();
            if (show != null) {
                Map<ParamKey, String> eventParams = new HashMap<>();
                ParamKey showIdKey = ParamKey.Companion.getShowId();
                String eventNumberText = Integer.toString(show.eventNumber);
                Intrinsics.checkNotNullExpressionValue(eventNumberText, "toString(it.eventNumber)");
                eventParams.put(showIdKey, eventNumberText);
                ParamKey deviceTrackingNumberKey = ParamKey.Companion.getDeviceTrackingNumber();
                String trackingNumber = show.trackingNumber;
                Intrinsics.checkNotNullExpressionValue(trackingNumber, "it.trackingNumber");
                eventParams.put(deviceTrackingNumberKey, trackingNumber);
                ParamKey companyIdKey = ParamKey.Companion.getCompanyId();
                String orgId = show.orgID;
                Intrinsics.checkNotNullExpressionValue(orgId, "it.orgID");
                eventParams.put(companyIdKey, orgId);
                EventTracker.Companion.trackEventWithParams(EventType.Companion.getEulaAccepted(), eventParams);
            }
        }

        public final void logAlertShown() {
            EventTracker.Companion.trackEvent(EventType.Companion.getAlert(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getAlertShown(), null);
        }

        public final void logDialogShown() {
            EventTracker.Companion.trackEvent(EventType.Companion.getDialog(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getDialogShown(), null);
        }

        public final void logRetry() {
            EventTracker.Companion.trackEvent(EventType.Companion.getDialog(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getRetry(), null);
        }

        public final void logCancel() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSync(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getCancel(), null);
        }

        public final void logRefresh() {
            EventTracker.Companion.trackEvent(EventType.Companion.getContent(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getRefresh(), null);
        }

        public final void logHelpOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getUpload(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getHelpOpen(), null);
        }

        public final void logAboutOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getAbout(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getAboutOpen(), null);
        }

        public final void logShareOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getShareOpen(), null);
        }

        public final void logNotifyShown() {
            EventTracker.Companion.trackEvent(EventType.Companion.getAlert(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getNotifyShown(), null);
        }

        public final void logLogout() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getLogout(), null);
        }

        public final void logFeedbackSent() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSync(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getFeedbackSent(), null);
        }

        public final void logRatingPrompt() {
            EventTracker.Companion.trackEvent(EventType.Companion.getAlert(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getRatingPrompt(), null);
        }

        public final void logMapOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSync(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getMapOpen(), null);
        }

        public final void logProfileOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getProfileOpen(), null);
        }

        public final void logContactOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getSession(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getContactOpen(), null);
        }

        public final void logAgendaOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getContent(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getAgendaOpen(), null);
        }

        public final void logSpeakerOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getScreenView(), ActionType.Companion.getAlternateAction(), UiLabel.Companion.getSpeakerOpen(), null);
        }

        public final void logExhibitorOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getDialog(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getExhibitorOpen(), null);
        }

        public final void logSponsorOpen() {
            EventTracker.Companion.trackEvent(EventType.Companion.getDialog(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getSponsorOpen(), null);
        }

        public final void logLeadCapture() {
            EventTracker.Companion.trackEvent(EventType.Companion.getAlert(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getLeadCapture(), null);
        }

        public final void logNoteSaved() {
            EventTracker.Companion.trackEvent(EventType.Companion.getAlert(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getNoteSaved(), null);
        }

        public final void logTagSaved() {
            EventTracker.Companion.trackEvent(EventType.Companion.getDialog(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getTagSaved(), null);
        }

        public final void logBackPressed() {
            EventTracker.Companion.trackEvent(EventType.Companion.getDialog(), ActionType.Companion.getDefaultAction(), UiLabel.Companion.getBackPressed(), null);
        }
    }
}
