/*
 * Describes one HTTP call and collects its outcome: a base URI and relative path, query
 * parameters, JSON body parameters, timeouts, a parse flag and a status code. HttpRequestExecutor
 * reads buildUri, buildEntity and the timeouts, then writes the status code back and calls the
 * onSuccess, onError or onNoContent hooks, whose defaults here do nothing. A non-empty body map
 * makes the call a POST, otherwise it is a GET. complete stores the final status and hands the
 * request to the listener when one is set.
 */
package net.jalvovia;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {
	private Map queryParams;
	private Map bodyParams;
	private int statusCode;
	private URI baseUri;
	private String relativePath;
	private boolean parseJson;
	public static ArrayList requestQueue = new ArrayList<>();
	private ResponseListener listener;

	/**
	 * Both timeouts are in milliseconds, so 60000 is one minute; the executor copies them into the
	 * shared client's parameters before each call.
	 */
	private int connectTimeout = 60000;

	public int getSoTimeout() {
		return soTimeout;
	}

	private int soTimeout = 60000;

	@SuppressWarnings("unchecked")
	private static Object toJsonValue(Object value) throws JSONException {
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<Object>) value)
				array.put(toJsonValue(item));
			return array;
		}
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet())
				object.put(entry.getKey().toString(), toJsonValue(entry.getValue()));
			return object;
		}
		return value;
	}

	/**
	 * Joins entries as key=value with '&' between them, in the map's iteration order and with no
	 * escaping, so {id=5, q=x} may give "id=5&q=x"; a null value is written as "null".
	 */
	protected static String buildQueryString(Map<String, Object> queryParams) {
		StringBuilder queryString = new StringBuilder();
		for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
			if (queryString.length() > 0) {
				queryString.append('&');
			}
			queryString.append(entry.getKey());
			queryString.append('=');
			queryString.append(entry.getValue());
		}
		return queryString.toString();
	}

	/**
	 * Runs every body parameter through toJsonValue into one JSON object; a JSONException is
	 * rethrown as IllegalArgumentException, which executeRequest catches and reports through
	 * onError.
	 */
	public HttpEntity buildEntity() {
		// The entity stays null if UTF-8 encoding fails.
		AbstractHttpEntity entity = null;
		Map params = getBodyParams();
		String jsonString;
		try {
			JSONObject js = new JSONObject();
			for (Object o : params.entrySet()) {
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) o;

                js.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
            jsonString = js.toString();

            entity = new StringEntity(jsonString, "UTF-8");
            entity.setContentType("application/jsonrequest");
        } catch (JSONException e1) {
            throw new IllegalArgumentException("Body params cannot be converted to JSON", e1);
        } catch (UnsupportedCharsetException e2) {
            e2.printStackTrace();
        }

		return entity;
	}

	/**
	 * Runs on AsyncTask's thread pool, and complete is called on the main thread afterwards, so
	 * the listener fires.
	 */
	public void executeAsync() {
		new HttpRequestExecutor().send(this, true);
	}

	/**
	 * Runs on the calling thread and never calls complete, so the listener is not notified; only
	 * the hooks report the outcome.
	 */
	public void execute() {
		new HttpRequestExecutor().send(this, false);
	}

	/**
	 * Starts the request in the background, as executeAsync.
	 */
	public void start() {
		executeAsync();
	}

	/**
	 * The status is stored before the listener runs, so onFinished can read it through
	 * getStatusCode.
	 */
	public void complete(int statusCode) {
		setStatusCode(statusCode);
		if (listener != null) {
			listener.onFinished(this);
		}
	}

	public String getPath() {
		return relativePath;
	}

	protected void setPath(String path) {
		this.relativePath = path;
	}

	public URI getBaseUri() {
		return baseUri;
	}

	protected void setBaseUri(URI baseUri) {
		this.baseUri = baseUri;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public URI buildUri() {
		String query = null;
		if (queryParams.size() > 0) {
			query = buildQueryString(queryParams);
		}
		try {
			URI base = getBaseUri().resolve(getPath());
			return new URI(base.getScheme(), base.getAuthority(), base.getPath(), query, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Both maps start empty rather than null, because buildUri and the executor call size() on
	 * them without checking.
	 */
	public ApiRequest() {
		setParseJson(true);
		queryParams = new HashMap<>();
		setBodyParams(new HashMap<>());
	}

	public boolean isParseJson() {
		return parseJson;
	}

	public void setParseJson(boolean parseJson) {
		this.parseJson = parseJson;
	}

	public Map getQueryParams() {
		return queryParams;
	}

	public Map getBodyParams() {
		return bodyParams;
	}

	protected void setBodyParams(Map bodyParams) {
		this.bodyParams = bodyParams;
	}

	/**
	 * Called by the executor for failures and, on the async path, on the background thread before
	 * complete.
	 */
	public void onError() {

	}
	
	public void onNoContent() {

	}

	public void onSuccess(Object result) {

	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/**
	 * Check to see if the request was successful
	 * @return Returns true if the response was successful, otherwise false.
	 */
	public boolean isSuccess() {
		// Integer division puts every status from 200 to 299 in the 2xx class: 204/100 is 2,
		// 199/100 is 1, and the initial 0 or the marker 1 gives 0.
		return this.statusCode/100 == 2;
	}
}
