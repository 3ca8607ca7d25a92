/*
 * Uploads a show's queued content e-mails and applies the server's reply to the local store. The
 * constructor loads this request's servlet settings, collects the e-mails matching the store's
 * pending query into the "send" device parameter, and marks each one as sending. onSuccess records
 * the returned sent content, stamps each acknowledged e-mail and its content with the current
 * time, saves, and broadcasts a content-updated intent. Both failure paths clear the per-email
 * sending marks. The static sending flag is shared by all instances: the constructor clears it and
 * each completion handler sets it.
 */
package app.sync;

import android.content.Intent;

import analytics.Traces;
import analytics.Traces.StatusCode;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SentContent;
import com.dranovio.exhibitor.models.SentEmail;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowContent;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendContentTask extends CallbackWebActionRequest
{
    /**
     * Static, so it is shared by every SendContentTask rather than held per request.
     */
    private static boolean sending = false;
    private List sentContents;
    private List sentEmails;

    public SendContentTask(Show show){
        this.show = show;
        // Loads this request's settings from the "sendContent" servlet row for the show before any
        // parameters are added.
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("sendContent",show));
        setSending(false);
        uploadSentEmails();
    }

    private void uploadSentEmails(){
        loadSentEmails();
        loadSentEmails();
        List emailParams = new ArrayList();
        Iterator emailIterator = sentEmails.iterator();
        while (emailIterator.hasNext())
        {
            SentEmail sentEmail = (SentEmail)emailIterator.next();
            // One map per e-mail, holding its uid, recipient, subject, body and the ids of the
            // content attached to it.
            Map param = new HashMap();
            param.put("uid",sentEmail.getID());
            param.put("email_recipient", sentEmail.getEmailRecipient());
            param.put("email_subject", sentEmail.getEmailSubject());
            param.put("email_body", sentEmail.getEmailBody());
            List<SentContent> contentsForEmail = ManagedObjectContext.getInstance().getSentContentForEmail(show,sentEmail);
            List contentUids = new ArrayList(contentsForEmail.size());
            Iterator contentIterator = contentsForEmail.iterator();
            while (contentIterator.hasNext())
            {
                SentContent sentContent = (SentContent)contentIterator.next();
                // Each pass overwrites badge_id, so the map keeps the badge of the last content
                // item; an e-mail with no content sends no badge_id.
                param.put("badge_id",sentContent.getLeadBadge());
                contentUids.add(sentContent.getContentID());
            }
            param.put("content_uids",contentUids);
            emailParams.add(param);
            // Marks the e-mail as in flight and persists that, so both failure paths have marks to
            // undo.
            sentEmail.setSendingWithSave(true);
        }
        setDeviceParam("send", emailParams);
    }

    public static boolean isSending()
    {
        return sending;
    }

    private void loadSentEmails()
    {
        sentEmails = ManagedObjectContext.getInstance().getSentEmailsThatMatchesPredicate();
    }

    public static void setSending(boolean value)
    {
        sending = value;
    }

    @Override
    public void onError()
    {
        // The base class error handling runs first; then every collected e-mail has its sending
        // mark cleared and saved.
        super.onError();
        if (sentEmails != null)
        {
            Iterator emailIterator = sentEmails.iterator();
            while (emailIterator.hasNext())
                ((SentEmail)emailIterator.next()).setSendingWithSave(false);
        }
        setSending(true);
    }

    @Override
    public void onSuccess(Object response)
    {
        Trace trace = Traces.startClassResponseTrace(this.getClass());
        StatusCode statusCode;
        // Runs first so that succeeded reflects this response.
        super.onSuccess(response);
        // A null response or an unsuccessful result skips parsing and goes to the reset branch at
        // the end.
        Map responseMap = (json.JsonMap)response;
        if ((responseMap != null) && (succeeded))
        {
            Map responseBody = (json.JsonMap)responseMap.get("response");
            if (responseBody != null)
            {
                ManagedObjectContext context = ManagedObjectContext.getInstance();
                // Results are keyed by the event number as a string, for example "1234" for event
                // 1234; a missing key yields a response error with no local changes.
                Map eventResponse = (json.JsonMap)responseBody.get("" + show.getEventNumber());
                String uid;
                if (eventResponse != null)
                {
                    // The server's last-updated time is stored against the "sendContent" servlet
                    // for this show.
                    long lastUpdated = ((Long) responseBody.get("last_updated_datetime")).longValue();
                    context.updateWebActionServletTime("sendContent", show, lastUpdated);
                    json.JsonArray sentContentArray = (json.JsonArray)eventResponse.get("sent_content");
                    // Each sent_content entry is matched to show content by uid and to its
                    // SentContent by that content and send time, then tagged with the badge and
                    // flagged dirty.
                    for (int i = 0; i < sentContentArray.size(); i++)
                    {
                        Map sentContentMap = (json.JsonMap)sentContentArray.get(i);
                        uid = (String) sentContentMap.get("uid");
                        ShowContent showContent = ShowContent.getContent(context, show,uid);
                        long sentTime = ((Long) sentContentMap.get("datetime")).longValue();
                        SentContent sentContent = SentContent.getSentContent(context,show, showContent, TimeUtils.getDate(sentTime));
                        sentContent.setLeadBadge((String) sentContentMap.get("badge_id"));
                        sentContent.setRecordDirty(true);
                    }
                    // Saves the content records before the e-mail acknowledgements are applied.
                    context.save();
                    json.JsonArray sentUids = (json.JsonArray)eventResponse.get("sent_uids");
                    for (int j = 0; j < sentUids.size(); j++)
                    {
                        long emailId = ((Long) sentUids.get(j)).longValue();
                        SentEmail sentEmail = ManagedObjectContext.getInstance().findSentEmailByID(emailId);
                        // Ids with no local e-mail are skipped.
                        if (sentEmail == null)
                            continue;
                        // The e-mail and all of its content share the same timestamp, taken as
                        // that e-mail is processed.
                        long now = System.currentTimeMillis();
                        sentEmail.setSentDate(TimeUtils.getDate(now));
                        sentEmail.setDirty(false);
                        sentEmail.setSending(false);
                        sentEmail.setRecordDirty(true);
                        sentContents = context.getSentContentForEmail(show, sentEmail);
                        Iterator contentIterator = sentContents.iterator();
                        while (contentIterator.hasNext())
                        {
                            SentContent sentContent = (SentContent)contentIterator.next();
                            sentContent.setSentDate(TimeUtils.getDate(now));
                            sentContent.setDirty(false);
                            sentContent.setRecordDirty(true);
                        }
                    }
                    context.save();
                    // Broadcast only after the second save, so listeners see the updated sent
                    // dates.
                    ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_CONTENT_UPDATED"));
                    statusCode = StatusCode.getCodeSuccess();
                }
                else
                {
                    statusCode = StatusCode.getCodeResponseDicError();
                }
            }
            else
            {
                statusCode = StatusCode.getCodeResponseDicError();
            }
        }
        else
        {
            // Failure path: clears the sending mark on every collected e-mail and saves once.
            if (sentEmails != null)
            {
                Iterator emailIterator = sentEmails.iterator();
                while (emailIterator.hasNext())
                {
                    SentEmail sentEmail = (SentEmail)emailIterator.next();
                    sentEmail.setSending(false);
                    sentEmail.setRecordDirty(true);
                }
                ManagedObjectContext.getInstance().save();
            }
            statusCode = StatusCode.getCodeResponseDataError();
        }
        // The trace is logged on every path through onSuccess, with the status code that path
        // chose.
        logTraceEvent(statusCode, trace);
        setSending(true);
    }

}
