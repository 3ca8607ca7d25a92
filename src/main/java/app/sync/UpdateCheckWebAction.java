/*
 * Checks in the background whether a newer app version is available and broadcasts a local notice
 * when one is. doInBackground fetches a properties document from the update service URI and
 * compares its "smart_version" with the app's version_number resource, both read as floats. The
 * static finished flag is false while a check runs and true once onPostExecute completes.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.ServiceUrls;
import com.dranovio.exhibitor.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateCheckWebAction extends AsyncTask {

	private static boolean finished;

	private boolean networkFailed;

	/**
	 * The whole body is read into memory so the connection can be shut down in finally before
	 * parsing. Returns null when the URI or host is missing or empty, or when the request throws,
	 * which also sets networkFailed.
	 */
	private InputStream openVersionStream() {
		URI serviceUri = ServiceUrls.getInstance().getUpdateServiceUri();
		if (serviceUri != null && serviceUri.getHost() != null
				&& !serviceUri.getHost().equals("")) {
			HttpClient client = null;
			try {
				HttpGet get;
				client = new DefaultHttpClient();
				get = new HttpGet(serviceUri);
				AppLogger.debug("UpdateCheckWebAction", "Executing : " + serviceUri);
				return new ByteArrayInputStream(EntityUtils.toByteArray(client.execute(get).getEntity()));
			} catch (Exception e) {
				AppLogger.error("UpdateCheckWebAction", "Network exception", e);
				networkFailed = true;
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}
		return null;
	}

	/**
	 * Always returns false; the only result is the broadcast.
	 */
	protected Boolean checkVersion(String... params) {
		UpdateCheckWebAction.finished = false;

		InputStream versionStream;

		if ((versionStream = openVersionStream()) != null && !networkFailed) {

			Properties versionProps = new Properties();
			try {
				versionProps.load(versionStream);

				Context context = ExhibitorApp.getContext();
				String currentVersionStr = context.getResources().getString(R.string.version_number);

				String updatedVersionStr = versionProps.getProperty("smart_version");

				// Versions compare as floats, so "2.10" reads as 2.1 and ranks below "2.9". A
				// missing or empty server value stays 0.0 and never triggers an update.
				float currentVersionFloat = Float.parseFloat(currentVersionStr);
				float updatedVersionFloat = 0.0f;
				if (!TextUtils.isEmpty(updatedVersionStr)) {
					updatedVersionFloat = Float
						.parseFloat(updatedVersionStr);
				}
				AppLogger.debug("UpdateCheckWebAction", "ServerVersion : " + updatedVersionFloat
					+ "  --- CurrentVersion :" + currentVersionFloat);
				if (updatedVersionFloat > currentVersionFloat) {
					ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.APPLICATION_UPDATED_NEEDED"));
				}
			} catch (IOException e) {
				e.printStackTrace();
				AppLogger.info("UpdateCheckWebAction", e.getMessage());
			}

		}
		return false;
	}

	protected void finishCheck(Boolean result) {
		// Marks the check done before the base post-execute step runs.
		UpdateCheckWebAction.finished = true;
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return checkVersion((String[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishCheck((Boolean) result);
	}
}
