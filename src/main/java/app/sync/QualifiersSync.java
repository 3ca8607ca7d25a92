/*
 * Downloads a show's qualifiers and badge formats and reconciles the local qualifiers with them.
 * The constructor loads the "getQualifiers" servlet, bumps the active count and clears the shared
 * refreshed flag. onSuccess stores the last-updated time and deletes every qualifier of the show
 * when the deletion flag is set or the qualifier group changes. It then updates each returned
 * qualifier, deletes local ones the server no longer lists and walks the badge formats. On every
 * outcome it records the status, broadcasts the qualifiers-updated notice, sets refreshed and
 * calls onRequestFinished.
 */
package app.sync;

import android.content.Intent;

import analytics.Traces;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.FilterConstants;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.Show;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonArray;
import json.JsonMap;

public class QualifiersSync extends WebActionRequest {

    /**
     * Static, so shared by every QualifiersSync: false from the latest construction until an
     * onSuccess completes.
     */
    private static boolean refreshed;

    public QualifiersSync(Show show) {
        super(show);
        loadActionFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("getQualifiers", show));
        incrementActiveCount();
        setRefreshed(false);
    }

    public static boolean isRefreshed() {
        return refreshed;
    }

    public static void setRefreshed(boolean refreshed) {
        QualifiersSync.refreshed = refreshed;
    }

    @Override
    public void onSuccess(Object payload) {
        Trace trace = analytics.Traces.startClassResponseTrace(this.getClass());
        super.onSuccess(payload);

        JsonMap rootMap = (JsonMap) payload;
        JsonMap response = (JsonMap) rootMap.get("response");
        Traces.StatusCode status;
        // Unlike in the other syncs, a missing response here is reported as a data error, and a
        // false success flag is reported as success-false.
        if (isSuccess()) {
            if (response != null) {
                ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();

                JsonMap event = (JsonMap) response.get(show.getEventNumber() + "");
                long lastUpdatedTime = (Long) response.get("last_updated_datetime");
                managedObjectContext.updateWebActionServletTime("getQualifiers", show, lastUpdatedTime);

                if (event != null) {
                    // Boolean.valueOf on a string is true only for "true" in any letter case, so a
                    // missing or other value leaves the qualifiers in place.
                    Boolean deleted = Boolean.valueOf((String) event.get(FilterConstants.DELETED));
                    if (deleted) {
                        //clear all the qualifiers for this event
                        List<Qualifier> allQualifiers = managedObjectContext.getAllQualifiersForShow(show);
                        for (Qualifier qualifier : allQualifiers) {
                            managedObjectContext.addDeletedObject(qualifier);
                        }
                        managedObjectContext.save();
                    }

                    JsonArray qualifiers = (JsonArray) event.get("qualifiers");
                    if (qualifiers != null) {
                        if (qualifiers.size() > 0) {
                            //Check the qualifier group id and see if all qualifiers need to be removed or not.
                            String groupIdStr = "" + getInt(event, "qualifier_group_id");
                            if (groupIdStr != null && !groupIdStr.equals(show.getQualifierGroupId())) {
                                List<Qualifier> allQualifiers = managedObjectContext.getAllQualifiersForShow(show);
                                for (Qualifier q : allQualifiers) {
                                    managedObjectContext.addDeletedObject(q);
                                }
                                show.setQualifierGroupId(groupIdStr);
                                show.setRecordDirty(true);
                                managedObjectContext.save();
                            }
                        }

                        // The snapshot is taken before the update loop, so afterwards it can be
                        // compared with the qualifiers the response touched.
                        CopyOnWriteArrayList<Qualifier> qualifierList = new CopyOnWriteArrayList<>(ManagedObjectContext.getInstance().getAllQualifiersForShow(show));
                        List<Qualifier> newQualifierList = new ArrayList<>();
                        for (int i = 0; i < qualifiers.size(); i++) {
                            JsonMap qualifierMap = (JsonMap) qualifiers.get(i);

                            int qualifierUID = getInt(qualifierMap, "uid");
                            String qualifierName = (String) qualifierMap.get("text");
                            int sequence = getInt(qualifierMap, "sequence");

                            // The qualifier is fetched from the context by show and uid. A missing
                            // name keeps the stored one, while the sequence is always overwritten.
                            Qualifier qualifier = Qualifier.getQualifier(managedObjectContext, show, qualifierUID);

                            if (qualifierName != null) {
                                qualifier.setQualifierName(qualifierName);
                            }
                            qualifier.setSequence(sequence);
                            qualifier.setRecordDirty(true);
                            newQualifierList.add(qualifier);
                        }

                        // Stale qualifiers, those whose uids did not come back, are deleted.
                        if (qualifierList.size() > 0) {
                            // removeAll matches by Qualifier equality, which leaves in the
                            // snapshot only the qualifiers the loop above did not return.
                            qualifierList.removeAll(newQualifierList);
                            for (Qualifier qualifier : qualifierList) {
                                managedObjectContext.addDeletedObject(qualifier);
                            }
                            managedObjectContext.save();
                        }

                        managedObjectContext.save();
                    }

                    JsonArray badgeFormats = (JsonArray) event.get("badgeFormats");
                    if (badgeFormats != null) {
                        for (int i = 0; i < badgeFormats.size(); i++) {
                            JsonMap badgeFormatMap = (JsonMap) badgeFormats.get(i);
                            String formatId = (String) badgeFormatMap.get("format_id");
                            String fieldCount = (String) badgeFormatMap.get("field_count");
                            String delimiter = (String) badgeFormatMap.get("delimiter");

                            // Delimiters that are special in regular expressions get a leading
                            // backslash, e.g. "|" becomes "\|" and "[" becomes "\[". A literal tab
                            // gets one too.
                            if (delimiter.equals("\\") || delimiter.equals("|") || delimiter.equals("\"") || delimiter.equals("/") ||
                                    delimiter.equals("{") || delimiter.equals("}") || delimiter.equals("[") || delimiter.equals("]") || delimiter.equals("\t")) {
                                delimiter = "\\" + delimiter;
                            }
                            // A delimiter sent as the letter t is read as a tab and becomes the
                            // two-character escape "\t".
                            if (delimiter.equals("t")) {
                                delimiter = "\\t";
                            }
                            delimiter.equals("\\^");

                            String startSequence = (String) badgeFormatMap.get("start_seq");
                            String termSequence = (String) badgeFormatMap.get("term_seq");
                            String firstNameMap = (String) badgeFormatMap.get("fn_order");
                            String lastNameMap = (String) badgeFormatMap.get("ln_order");
                            String badgeIDMap = (String) badgeFormatMap.get("badge_order");

                            // Each order field holds its position after "::", e.g. "fn::2" yields
                            // 2. A value with no "::" has no second part and throws, and a
                            // non-numeric part fails parsing.
                            int firstNamePos = Integer.parseInt(firstNameMap.split("::")[1]);
                            int lastNamePos = Integer.parseInt(lastNameMap.split("::")[1]);
                            int badgeIDPos = Integer.parseInt(badgeIDMap.split("::")[1]);
                        }

                        managedObjectContext.save();
                    }

                    status = Traces.StatusCode.getCodeSuccess();
                } else {
                    status = Traces.StatusCode.getCodeResponseDicError();
                }

            } else {
                status = Traces.StatusCode.getCodeResponseDataError();
            }

        } else {
            status = Traces.StatusCode.getCodeResponseSuccessFalse();
        }
        // Reached on every outcome, so listeners are notified and the flag is set even when
        // nothing changed.
        recordResult(status, trace);
        ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_QUALIFIERS_UPDATED"));
        refreshed = true;
        onRequestFinished();
    }
}
