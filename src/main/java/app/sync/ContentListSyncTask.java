/*
 * Pulls the exhibitor content list for one show from the server and merges it into the local
 * store. The constructor loads the getExhibitorContentList action for the show, clears the
 * class-wide idle flag and raises the active count. onSuccess reads the entry keyed by the show's
 * event number, upserts each listed item, flags each deleted uid, saves, and broadcasts when
 * anything changed. It then records a trace status and sets idle back to true before finishing the
 * request. The idle flag is static, so it reflects the most recent task of this class rather than
 * any single instance.
 */
package app.sync;

import android.content.Intent;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowContent;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import json.JsonArray;
import json.JsonMap;

public class ContentListSyncTask extends WebActionRequest {
    /**
     * Shared by every instance: each new task sets it false, and onSuccess sets it true again
     * whatever status it records.
     */
    private static boolean idle = false;
    private Show show;

    public static boolean isIdle() {
        return idle;
    }

    public static void setIdle(boolean isIdle) {
        idle = isIdle;
    }

    public ContentListSyncTask(Show show) {
        this.show = show;
        loadActionFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("getExhibitorContentList", show));
        setIdle(false);
        incrementActiveCount();
    }

    @Override
    public void onSuccess(Object jsonObject) {
        // The trace is started before super.onSuccess, so it covers the parent's handling too; it
        // is passed to recordResult once a status code has been chosen.
        Trace trace = analytics.Traces.startClassResponseTrace(getClass());
        super.onSuccess(jsonObject);

        Traces.StatusCode code;
        boolean update = false;
        JsonMap parser = (JsonMap) jsonObject;

        if (isSuccess()) {
            JsonMap dictionary = (JsonMap) parser.get("response");

            if (dictionary != null) {
                ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
                // Event maps are keyed by the event number as a string, so event 1042 is looked up
                // under "1042".
                JsonMap eventMap = (JsonMap) dictionary.get("" + show.getEventNumber());
                long datetime = (long) dictionary.get("last_updated_datetime");

                // The server timestamp is stored before the event map is checked, so it is kept
                // even when that map is absent.
                managedObjectContext.updateWebActionServletTime("getExhibitorContentList", show, datetime);

                if (eventMap != null) {
                    JsonArray contents = (JsonArray) eventMap.get("contents");

                    if (contents != null && contents.size() > 0) {
                        for (int i = 0; i < contents.size(); i++) {
                            JsonMap json = (JsonMap) contents.get(i);
                            String uid = (String) json.get("uid");
                            // Entries without a uid are skipped; the rest update the record that
                            // ShowContent.getContent returns for that uid and mark it dirty.
                            if (uid != null) {
                                ShowContent showContent = ShowContent.getContent(managedObjectContext, show, uid);
                                showContent.setContentTitle((String) json.get("title"));
                                showContent.setContentURL((String) json.get("url"));
                                showContent.setType((String) json.get("type"));
                                showContent.setContentDescription((String) json.get("description"));
                                showContent.setOrder(getInt(json, "sequence"));
                                showContent.setShow(show);
                                showContent.setRecordDirty(true);
                            }
                        }
                        managedObjectContext.save();
                        update = true;

                    }

                    // Deletes are plain uid strings; matching records are flagged deleted and
                    // dirty rather than removed, and save runs once after the loop.
                    JsonArray deletes = (JsonArray) eventMap.get("deletes");

                    if (deletes != null && deletes.size() > 0) {

                        for (int i = 0; i < deletes.size(); i++) {
                            String uid = (String) deletes.get(i);
                            ShowContent showContent = ShowContent.getContent(managedObjectContext, show, uid);
                            showContent.setShow(show);
                            showContent.setDeleted(true);
                            showContent.setRecordDirty(true);
                        }
                        managedObjectContext.save();
                        update = true;
                    }

                    // A broadcast is sent only when contents or deletes was non-empty.
                    if (update) {

                        Intent localIntent = new Intent("com.dranovio.exhibitor.NOTIFY_CONTENT_UPDATED");
                        ExhibitorApp.sendLocalBroadcast(localIntent);
                    }
                    code = Traces.StatusCode.getCodeSuccess();
                } else {
                    code = Traces.StatusCode.getCodeResponseDicError();
                }
            } else {
                code = Traces.StatusCode.getCodeResponseDicError();
            }
        } else {
            code = Traces.StatusCode.getCodeResponseSuccessFalse();
        }

        recordResult(code, trace);
        setIdle(true);
        onRequestFinished();
    }
}
