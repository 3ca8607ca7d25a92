package com.dranovio.exhibitor.util;

import android.widget.Toast;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.Show;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.jalvovia.HttpRequestExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

/**
 * The web service gate and the file upload.
 * <p>
 * After an HTTP 204 ("server busy") the requests store the time before which no call may be made:
 * on the current show ({@code Show.webservice_call_date}, after its cool-down minutes) or, with no
 * show, app-wide ({@code ExhibitorApp.getCallWebserviceTime()}, after ten minutes).
 */
public class FileUploader {

    private static final String TAG = "FileUploader";

    /**
     * @param noShow      check the app-wide pause rather than the current show's (used while a show
     *                    is being activated)
     * @param showMessage tell the user when calls are paused
     * @return true when web service calls may be made now
     */
    public static boolean isShowAvailable(boolean noShow, boolean showMessage) {
        long now = TimeUtils.now().getTime();
        Show show = noShow ? null : ExhibitorApp.getCurrentShow();
        boolean available;
        if (show != null) {
            Date callDate = show.getWebserviceCallDate();
            available = callDate == null || now >= callDate.getTime();
        } else {
            available = now >= ExhibitorApp.getCallWebserviceTime();
        }
        if (!available && showMessage) {
            Toast.makeText(ExhibitorApp.getAppContext(), "The server is busy. Please try again in a few minutes.",
                    Toast.LENGTH_LONG).show();
        }
        return available;
    }

    /**
     * Whether a sync may be started now: the same gate as {@link #isShowAvailable(boolean, boolean)}.
     */
    public static boolean canSync(boolean noShow, boolean showMessage) {
        return isShowAvailable(noShow, showMessage);
    }

    /**
     * Posts the file as multipart/form-data: part "file" (with the given mime type) and the show's
     * show_id, device_tracking_number, order_id and company_id, with protocol_version 3 and
     * platform Android.
     *
     * @return the body of a 2xx response, or null when the upload failed
     */
    public static String uploadFile(String url, File file, Show show, String mime) {
        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("file", new FileBody(file, ContentType.create(mime), file.getName()));
            addText(entity, "show_id", String.valueOf(show.getEventNumber()));
            addText(entity, "device_tracking_number", show.getTrackingNumber());
            addText(entity, "order_id", show.getReceiptNumber());
            addText(entity, "company_id", show.getOrgID());
            addText(entity, "protocol_version", "3");
            addText(entity, "platform", "Android");

            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            HttpResponse response = HttpRequestExecutor.httpClient.execute(post);
            HttpEntity responseEntity = response.getEntity();
            String body = responseEntity != null ? EntityUtils.toString(responseEntity, "UTF-8") : null;
            int status = response.getStatusLine().getStatusCode();
            if (status / 100 != 2) {
                AppLogger.error(TAG, "upload of " + file.getName() + " failed with HTTP " + status);
                return null;
            }
            return body;
        } catch (IOException e) {
            AppLogger.error(TAG, "upload of " + file.getName() + " failed", e);
            return null;
        }
    }

    private static void addText(MultipartEntity entity, String name, String value) {
        if (value != null) {
            entity.addPart(name, new StringBody(value, ContentType.TEXT_PLAIN));
        }
    }
}
