/*
 * Requests the show's message list, sends the read state of locally changed messages, and stores
 * the messages returned. The constructor loads the "messagesList" servlet settings, clears the
 * static syncDone flag, raises the active-request count and adds the updates parameter. onSuccess
 * writes the messages and then, on every path, sets syncDone, broadcasts NOTIFY_MESSAGES_UPDATED
 * and calls onRequestFinished.
 */
package app.sync;

import android.content.Intent;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.ShowMessage;
import analytics.Traces;
import com.google.firebase.perf.metrics.Trace;
import json.JsonArray;
import json.JsonMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessagesListAction extends WebActionRequest
{

	/**
	 * Shared by all instances: each new request clears it and each onSuccess sets it, so with
	 * overlapping requests the first reply to arrive sets it to true.
	 */
	private static boolean syncDone = false;
	
	
	public MessagesListAction()
	{
		super();
		loadActionFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("messagesList", show));
		setSyncDone(false);
		incrementActiveCount();
		putUpdatedMessages();
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void putUpdatedMessages()
	{
		// Only messages matching the "dirty=1 read=1" predicate are reported, each as uid and
		// is_read; when none match, the updates parameter is not added at all.
		List messages = ShowMessage.messagesThatMatchPredicate(this.show, "dirty=1 read=1");
		List messageUpdates_array;
		if (messages.size() > 0)
		{
			messageUpdates_array = new ArrayList(messages.size());
			for (Iterator i$ = messages.iterator(); i$.hasNext();)
			{
				ShowMessage message = (ShowMessage) i$.next();
				Map item = new HashMap();
				item.put("uid", message.getMessageID());
				item.put("is_read", message.getRead());
				messageUpdates_array.add(item);
			}
			putParam("updates", messageUpdates_array);
		}
	}
	
	public static boolean isSyncDone()
	{
		return syncDone;
	}
	
	public static void setSyncDone(boolean result)
	{
		syncDone = result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result)
	{
		Trace trace = Traces.startClassResponseTrace(getClass());

		super.onSuccess(result);
		Traces.StatusCode responseCode = null;

		Map resultsMap = (JsonMap) result;

		if(resultsMap != null)
		{
			Map response = (JsonMap) resultsMap.get("response");
			if(response != null)
			{
				ManagedObjectContext context = ManagedObjectContext.getInstance();
				Map event = (JsonMap) response.get("" + this.show.getEventNumber());
				// last_updated_datetime must be present as a Long; the entry under the event number
				// may be absent.
				long lastUpdatedDateTime = ((Long) response.get("last_updated_datetime")).longValue();
				context.updateWebActionServletTime("messagesList", this.show, lastUpdatedDateTime);

				// The servlet time above is stored even without an event entry; messages are then
				// skipped, but the result still counts as success.
				JsonArray messages = (event != null) ? (JsonArray) event.get("messages") : null;
				if((messages != null) && messages.size() > 0)
				{
					for(int index = 0; index < messages.size(); index++)
					{
						Map data = (JsonMap) messages.get(index);
						String uid = (String) data.get("uid");
						// Each returned message is fetched by uid and overwritten. Subject and
						// body must be present because they are trimmed, and datetime must be a
						// Long.
						ShowMessage message = ShowMessage.getMessage(context, this.show, uid);
						message.setSubject(((String) data.get("subject")).trim());
						message.setBody(((String) data.get("body")).trim());
						message.setRead((Boolean) data.get("is_read"));
						message.setDateTime(TimeUtils.getDate((Long) data.get("datetime")));
						message.setRecordDirty(true);
					}
					// One save covers all messages in the reply.
					context.save();
				}
				responseCode = Traces.StatusCode.getCodeSuccess();
			}
			else
			{
				// StatusCode -> Response Dictionary Error
				responseCode = Traces.StatusCode.getCodeResponseDicError();
			}
		}
		else
		{
			// StatusCode -> Response Data Error
			responseCode = Traces.StatusCode.getCodeResponseDataError();
		}
		recordResult(responseCode, trace);

		// syncDone, the broadcast and onRequestFinished follow every response, including the error
		// codes.
		setSyncDone(true);

		Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_MESSAGES_UPDATED");
		ExhibitorApp.sendLocalBroadcast(intent);

		WebActionRequest.onRequestFinished();
	}
}
