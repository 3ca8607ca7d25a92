/*
 * Displays a web page given by the "CONTENT_URL" intent extra in a WebView with JavaScript and DOM
 * storage on and caching off, or closes with a toast when no URL was given. ContentWebViewClient
 * hands .mp3, .mp4 and .3gp links to external players, fills a form field on pages from the
 * content URL's host when the "javascriptType" extra asks for it, and reports load errors in a
 * dialog. isResumed, set in onResume and cleared in onPause, keeps that dialog from appearing
 * while the activity is not in the foreground. The back key walks the page history before closing.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dranovio.exhibitor.util.NavigationUtils;

import org.json.JSONObject;

public class OpenWebviewActivity extends BaseActivity {

	WebView webView;
	boolean isResumed = false;

	@Override
	public int getLayoutId() {
		return R.layout.web_view_content_layout;
	}

	@Override
	public void finish() {
		super.finish();
		NavigationUtils.doNothing(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String contentUrl = getIntent().getStringExtra("CONTENT_URL");

		if (!TextUtils.isEmpty(contentUrl)) {

			webView = (WebView) findViewById(R.id.web_view);
			webView.getSettings().setJavaScriptEnabled(true);

			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setSupportZoom(false);

			// Clearing the cache together with LOAD_NO_CACHE makes every load fetch fresh content.
			webView.clearCache(true);
			webView.setWebViewClient(new ContentWebViewClient());

			Log.e("Content url", getIntent().getStringExtra("CONTENT_URL"));

			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView.loadUrl(getIntent().getStringExtra("CONTENT_URL"));

		} else {
			// With no URL the message depends only on whether a "CONTENT_TYPE" extra is present,
			// not on its value.
			String errMsg = TextUtils.isEmpty(getIntent().getStringExtra("CONTENT_TYPE")) ? getString(R.string.prs_download_error_text)
					: getString(R.string.video_download_error_text);
			Toast toast = Toast.makeText(this, errMsg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through page history first; only with no history left does it close, and the
		// key is consumed either way.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Opens the same content URL in an external viewer; returns false when there is no URL.
		case R.id.open_in_browser_menu_item:
			if (!TextUtils.isEmpty(getIntent().getStringExtra("CONTENT_URL"))) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("CONTENT_URL"))));
				return true;
			}

			return false;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		MenuItem dashboardMenuItem = menu.findItem(R.id.dashboard_menu_item);
		dashboardMenuItem.setVisible(true);

		MenuItem openInBrowserMenuItem = menu.findItem(R.id.open_in_browser_menu_item);
		openInBrowserMenuItem.setVisible(true);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// The title is set on each resume, HTML-rendered when supplied, otherwise a fixed string.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("CONTENT_TITLE"))) {
			getSupportActionBar().setTitle(Html.fromHtml(getIntent().getStringExtra("CONTENT_TITLE")));
		} else {
			getSupportActionBar().setTitle(R.string.content_detail_title);

		}
	}

	/**
	 * Compares hosts ignoring letter case, so two URLs whose hosts differ only in case count as
	 * the same host; a URL with no host, such as a javascript: URL, never matches.
	 */
	private boolean isContentHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("CONTENT_URL")).getHost());
	}

	public class ContentWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Runs only when the "javascriptType" extra equals "javascriptMyLeads" and the
			// finished page is on the content URL's host, so the stored value is written only into
			// that host's pages; zoom is enabled for them too.
			if((getIntent().getStringExtra("javascriptType")!=null) && (getIntent().getStringExtra("javascriptType").equals("javascriptMyLeads")) && isContentHost(url)){
				Log.e("enters for js part","********");
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				// The value is quoted as a JavaScript string literal so it cannot break out of the script
				view.loadUrl("javascript: (function() {document.getElementById('receiptNum').value= "+ JSONObject.quote(ExhibitorApp.getCurrentShow().getWebUserPwd())+";}) ();");
			}



		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Matching is by case-sensitive suffix, so a URL with a query string or an upper-case
			// extension is not diverted.
			if (url.endsWith(".mp3")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				i.setDataAndType(uri, "audio/*");

				view.getContext().startActivity(i);
			} else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {

				// start 3rd party app
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.parse(url), "video/*");
				view.getContext().startActivity(intent);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			String message;
			// Known codes get a readable title; any other code is shown by its number.
			switch (error.getErrorCode()) {
				case ERROR_TIMEOUT:
					message = "Connection Timed Out";
					break;
				case ERROR_HOST_LOOKUP:
					message = "Server or proxy hostname lookup failed";
					break;
				case ERROR_PROXY_AUTHENTICATION:
					message = "User Authentication on Proxy";
					break;
				case ERROR_BAD_URL:
					message = "Malformed URL";
					break;
				case ERROR_IO:
					message = "Failed to read or write to the server";
					break;
				case ERROR_AUTHENTICATION:
					message = "User Authentication Failed";
					break;
				case ERROR_TOO_MANY_REQUESTS:
					message = "Too many requests during this load";
					break;
				case ERROR_CONNECT:
					message = "Failed to connect to the server";
					break;
				case ERROR_FAILED_SSL_HANDSHAKE:
					message = "Failed to perform SSL handshake";
					break;
				default:
					message = "Error Code " + error.getErrorCode();
					break;
			}

			// Errors arriving while paused are dropped, since isResumed is false between onPause
			// and onResume.
			if (isResumed) {
				new AlertDialog.Builder(OpenWebviewActivity.this).setTitle(message).setMessage(error.getDescription().toString())
						.setNeutralButton(R.string.ok_button, null).show();
			}

		}
	}
}
