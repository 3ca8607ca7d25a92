/*
 * Runs ApiRequest objects over one shared Apache HttpClient, either on the caller's thread or on
 * AsyncTask's thread pool. executeRequest builds a GET or POST from the request, sends it, stores
 * the status code and reads the trimmed body of 2xx responses. When JSON parsing is on, it parses
 * that body and calls onSuccess, onNoContent or onError on the request. Only the async path then
 * calls complete on the main thread, and that call notifies the listener.
 */
package net.jalvovia;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URI;
import java.security.KeyStore;

import json.JsonParser;
import json.JsonValue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestExecutor {
    /**
     * Built once when the class loads and shared by every executor instance, so timeouts written
     * into its parameters by one request stay in place for whatever the client runs next.
     */
    public static HttpClient httpClient = createHttpClient();

    /**
     * A positive content length sizes the reader buffer and builder, while an unknown length (-1)
     * or 0 falls back to defaults. Every line is appended with '\n', which turns "\r\n" endings
     * into '\n' and adds a trailing newline that the caller trims off. The stream is closed in the
     * finally block on both normal exit and error.
     */
    private static String readEntityToString(HttpEntity entity) throws IOException {
        final InputStream ips = entity.getContent();
        final long length = entity.getContentLength();
        final BufferedReader br;
        final StringBuilder sb;
        if (length > 0) {
            final int i = (int) length;
            br = new BufferedReader(new InputStreamReader(ips, "UTF-8"), i);
            sb = new StringBuilder(i);
        } else {
            br = new BufferedReader(new InputStreamReader(ips, "UTF-8"));
            sb = new StringBuilder();
        }
        String line = "";
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                ips.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Registers plain sockets on port 80 and TlsSocketFactory on 443 behind a pooled connection
     * manager built for use from several threads, as the AsyncTask pool does. The keystore is
     * loaded empty with load(null, null), and any exception during setup falls back to a client
     * with default settings.
     */
    private static HttpClient createHttpClient() {
        try {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Execute the request and fire handler callbacks. Must not be called on the UI thread.
     * @return true if success, false if error.
     */
    public boolean executeRequest(ApiRequest request) {
        URI uri = request.buildUri();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setSoTimeout(params, request.getSoTimeout());
        httpClient.getParams().setIntParameter("SO_TIMEOUT", request.getSoTimeout());
        HttpConnectionParams.setConnectionTimeout(params, request.getConnectTimeout());
        HttpUriRequest httpRequest;
        // buildEntity is only called for POST; its JSON failure is reported through onError before
        // anything is sent.
        if (request.getBodyParams().size() > 0) {
            HttpPost method = new HttpPost(uri);
            try {
                method.setEntity(request.buildEntity());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                request.onError();
                return false;
            }
            httpRequest = method;
        } else {
            httpRequest = new HttpGet(uri);
        }
        HttpResponse response;
        try {
            // Every failure while sending is handled the same way: onError runs, false is returned
            // and the status code keeps its earlier value.
            response = httpClient.execute(httpRequest);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            request.onError();
            return false;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            request.onError();
            return false;
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            request.onError();
            return false;
        } catch (ConnectException e) {
            e.printStackTrace();
            request.onError();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            request.onError();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            request.onError();
            return false;
        }

        String responseBody = null;
        final HttpEntity responseEntity = response.getEntity();
        // The status is stored before the body is touched, because isSuccess on the next line and
        // every later branch depend on it.
        request.setStatusCode(response.getStatusLine().getStatusCode());
        if (responseEntity != null && request.isSuccess()) {
            try {
                responseBody = readEntityToString(responseEntity).trim();
                if (responseBody.endsWith(";")) { // drop a trailing semicolon
                    responseBody = responseBody.substring(0, responseBody.length() - 1);
                }
            } catch (IOException e) {
                // A read failure marks the body as unparseable.
                e.printStackTrace();
                request.setStatusCode(1);
                request.onError();
                return false;
            }
        } else if (responseEntity != null) {
            try {
                responseEntity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With parsing on, a 204 that has no body calls onNoContent, a non-2xx calls onError, and
        // a 2xx body that yields no parsed value gets status 1 and onError unless the status is
        // 204; every one of these returns false.
        if (request.isParseJson()) {
            if (responseBody != null) {
                JsonValue obj = (JsonValue) JsonParser.parse(responseBody);
                if (obj != null) {
                    request.onSuccess(obj);
                } else {
                    if(request.getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                        request.onNoContent();
                        return false;
                    }
                    // marks an unparseable body
                    request.setStatusCode(1);
                    request.onError();
                    return false;
                }
            } else {
                if(request.getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    request.onNoContent();
                    return false;
                } else {
                    request.onError();
                    return false;
                }
            }

        } else if (request.isSuccess()) {
            // With JSON parsing off, a 2xx response that reached this point is recorded as 200.
            request.setStatusCode(200);
        }
        // Also reached with parsing off whatever the status was, because that branch calls no hook
        // and returns true.
        return true;
    }

    /**
     * doInBackground runs executeRequest on a pool thread, so the hooks fire there; onPostExecute
     * then runs on the main thread and calls complete with the stored status.
     */
    private class AsyncRequestTask extends AsyncTask<ApiRequest, Void, ApiRequest> {
        @Override
        protected ApiRequest doInBackground(ApiRequest... params) {
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(ApiRequest result) {
            deliverResult(result);
        }

        protected ApiRequest runRequest(ApiRequest... params) {
            ApiRequest request = params[0];
            executeRequest(request);
            return request;
        }

        protected void deliverResult(ApiRequest request) {
            int statusCode = request.getStatusCode();
            request.complete(statusCode);
        }
    }

    /**
     * Begin executing an API request.
     * @param async If true the request will be started asynchronously, otherwise executed serially.
     */
    public void send(final ApiRequest apiRequest, boolean async) {
        if (async) {
            // THREAD_POOL_EXECUTOR lets several requests run at once instead of queueing on
            // AsyncTask's serial default executor.
            new AsyncRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiRequest);
        } else {
            executeRequest(apiRequest);
        }
    }
}
