/*
 * Runs the app's request layer against an HttpServer that this test starts on a free loopback
 * port. Each test queues canned JSON replies, then triggers an app request. The handler records
 * the path, query and JSON body of every call in `seen` and answers with the next queued reply.
 * Checks then compare the recorded envelope (show_id, a time-based auth_token, platform, protocol
 * version, last_updated_datetime) and whether the caller saw success or failure. A reply must be
 * queued before the request that consumes it, since the handler takes exactly one reply per
 * request.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.sync.MessagesListAction;
import app.sync.RequestDispatcher;
import app.sync.SurveysSync;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The envelope both request bases put around a request, against a loopback
 * server of this test, and the reply reaching the caller as success or, with an error_code, failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /** One request as the server saw it. */
    private static final class Seen {
        String path;
        /**
         * Raw, undecoded query values keyed by name; a repeated name keeps only its last value.
         */
        Map<String, String> query = new HashMap<>();
        JSONObject body;
    }

    private HttpServer http;
    /**
     * Written from the server's handler thread and read by the test thread, hence the concurrent
     * list; entry n is the n-th request the server received.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    /**
     * Replies in FIFO order; the handler removes one per request, so an empty queue at request
     * time makes remove() throw inside the handler.
     */
    private final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<>();
    private Show show;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        // The app's host must point at the chosen port before loadUris rebuilds the service
        // addresses from it; in the other order the addresses would keep the earlier host.
        ExhibitorApp.setHostEntryAddress("http://127.0.0.1:" + http.getAddress().getPort());
        ServiceUrls.getInstance().loadUris();

        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        // The tracking number and org id set below are what the surveys body is expected to carry
        // as device_tracking_number and company_id.
        show = Show.getShow(moc, 1234, "98765");
        show.setTrackingNumber("T0001");
        show.setOrgID("ORG1");
        moc.save();
        ExhibitorApp.setCurrentShow(show);
    }

    @After
    public void tearDown() {
        // Delay 0 stops at once without waiting for open exchanges.
        http.stop(0);
    }

    @Test
    public void webActionRequest2CarriesTheEnvelopeAndReportsSuccessAndErrorCode() throws Exception {
        replies.add("{\"success\":1,\"show_id\":\"1234\",\"response\":{\"last_updated_datetime\":7,"
                + "\"webServicePath\":\"/svc/exh\",\"getSurvey\":\"surveys_v2\"}}");
        // The call goes out as the settings request; its reply stores the action names and a
        // last_updated_datetime of 7.
        TestShow.Result ok = TestShow.call(cb -> RequestDispatcher.getInstance().requestPasswordReset("98765", "1234", cb));

        Seen request = seen.get(0);
        assertEquals("/mobileWebApp/servlet/mobileWebAppConfigServlet", request.path);
        assertEquals("getWebActionSettings", request.query.get("action"));
        // This first call sends 0 as last_updated_datetime; the next call is expected to send back
        // the 7 that this reply stored.
        assertEnvelope(request, 0);
        assertTrue(ok.succeeded);
        assertEquals(7L, ((JsonMap) ((JsonMap) ok.response).get("response")).get("last_updated_datetime"));

        replies.add("{\"success\":0,\"error_code\":\"ERR_EID\",\"error_message\":\"Show 1234 is closed.\"}");
        TestShow.Result refused = TestShow.call(cb -> RequestDispatcher.getInstance().requestPasswordReset("98765", "1234", cb));
        assertEnvelope(seen.get(1), 7);
        assertFalse(refused.succeeded);
        // On failure the caller gets error_message as the response and error_code as the error.
        assertEquals("Show 1234 is closed.", refused.response);
        assertEquals("ERR_EID", refused.error);
    }

    @Test
    public void webActionRequestCarriesTheEnvelopeAndReportsSuccessAndErrorCode() throws Exception {
        replies.add("{\"success\":1,\"show_id\":\"1234\",\"response\":{\"last_updated_datetime\":7,"
                + "\"webServicePath\":\"/svc/exh\",\"getSurvey\":\"surveys_v2\"}}");
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().requestPasswordReset("98765", "1234", cb)).succeeded);
        List<String> broadcasts = TestShow.broadcasts("com.dranovio.exhibitor.NOTIFY_SURVEYS_UPDATED",
                "com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING");

        replies.add("{\"success\":1,\"response\":{\"last_updated_datetime\":9,\"1234\":{\"survey_group_id\":\"G1\","
                + "\"survey\":[{\"uid\":\"q1\",\"text\":\"Budget?\",\"sequence\":1,"
                + "\"answers\":[{\"uid\":\"a1\",\"text\":\"Yes\",\"sequence\":1}]}]}}}");
        // The path /svc/exh and action surveys_v2 come from the settings reply above, not from
        // fixed names.
        new SurveysSync(show).executeAsync();
        TestShow.waitFor(() -> broadcasts.contains("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING"));
        Seen request = seen.get(1);
        assertEquals("/svc/exh", request.path);
        assertEquals("surveys_v2", request.query.get("action"));
        // The surveys call starts at 0 although the settings reply carried 7, so the timestamp is
        // kept per action; the refused call below is expected to send the 9 from this reply.
        assertEnvelope(request, 0);
        assertEquals("T0001", request.body.getString("device_tracking_number"));
        assertEquals("98765", request.body.getString("order_id"));
        assertEquals("ORG1", request.body.getString("company_id"));
        assertTrue(broadcasts.contains("com.dranovio.exhibitor.NOTIFY_SURVEYS_UPDATED"));
        assertEquals("Budget?", ManagedObjectContext.getInstance().getAllSurveyQuestionsForShow(show).get(0).getQuestionText());

        broadcasts.clear();
        replies.add("{\"success\":0,\"error_code\":\"ERR_EID\",\"error_message\":\"Show 1234 is closed.\"}");
        new SurveysSync(show).executeAsync();
        TestShow.waitFor(() -> broadcasts.contains("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING"));
        assertEnvelope(seen.get(2), 9);
        // A refused survey answer still ends the update, but it sends no surveys-updated broadcast
        // and keeps the one stored question.
        assertFalse(broadcasts.contains("com.dranovio.exhibitor.NOTIFY_SURVEYS_UPDATED"));
        assertEquals(1, ManagedObjectContext.getInstance().getAllSurveyQuestionsForShow(show).size());
    }

    /** A messages answer with no entry for the show still ends the update. */
    @Test
    public void messagesAnswerWithoutTheShowsEntryEndsTheUpdate() throws Exception {
        replies.add("{\"success\":1,\"show_id\":\"1234\",\"response\":{\"last_updated_datetime\":7,"
                + "\"webServicePath\":\"/svc/exh\",\"messagesList\":\"messagesList\"}}");
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().requestPasswordReset("98765", "1234", cb)).succeeded);
        List<String> broadcasts = TestShow.broadcasts("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING");
        replies.add("{\"success\":1,\"response\":{\"last_updated_datetime\":9}}");
        new MessagesListAction().executeAsync();
        // The test passes once the finished-updating broadcast arrives; nothing else is checked.
        TestShow.waitFor(() -> !broadcasts.isEmpty());
    }

    /** A refused answer (500 with a body) gives its connection back, so the client's two don't run out. */
    @Test
    public void refusedAnswersLeaveConnectionsForTheNextRequests() throws Exception {
        // Two refused answers in a row match the client's two connections; if a 500 kept its
        // connection, the third call would find none free.
        for (int i = 0; i < 2; i++) {
            replies.add("500 {\"success\":0}");
            assertFalse(TestShow.call(cb -> RequestDispatcher.getInstance().requestPasswordReset("98765", "1234", cb)).succeeded);
        }
        replies.add("{\"success\":1,\"show_id\":\"1234\",\"response\":{\"last_updated_datetime\":7}}");
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().requestPasswordReset("98765", "1234", cb)).succeeded);
    }

    /** Query show_id and auth_token, and the body's common fields. */
    private static void assertEnvelope(Seen request, long lastUpdated) throws Exception {
        assertEquals("1234", request.query.get("show_id"));
        // Checking against both the current and the previous minute lets a request signed just
        // before a minute boundary still match.
        assertTrue("auth_token " + request.query.get("auth_token"), tokensNow("1234").contains(request.query.get("auth_token")));
        JSONObject body = request.body;
        assertEquals("1234", body.getString("show_id"));
        assertEquals("Android", body.getString("platform"));
        assertEquals(3, body.getInt("protocol_version"));
        assertEquals(lastUpdated, body.getLong("last_updated_datetime"));
        JSONObject inner = body.getJSONObject("request");
        assertFalse(inner.getBoolean("rented_device"));
        assertEquals("0", inner.getString("asset_id"));
    }

    /** SHA-256 of "show_id=<id>&date=<yyyyMMddHHmm, Chicago>" in URL-safe Base64, this and the last minute. */
    private static List<String> tokensNow(String showId) throws Exception {
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        minute.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        List<String> tokens = new ArrayList<>();
        // One token for now and one for 60000 ms earlier, in that order.
        for (long t : new long[] {System.currentTimeMillis(), System.currentTimeMillis() - 60000}) {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("show_id=" + showId + "&date=" + minute.format(new Date(t))).getBytes(StandardCharsets.UTF_8));
            // A 32-byte SHA-256 digest gives 43 URL-safe Base64 characters with padding left off
            // (256 bits at 6 bits per character, rounded up).
            tokens.add(Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
        }
        return tokens;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Seen request = new Seen();
        request.path = exchange.getRequestURI().getRawPath();
        // Splits on & and then on the first =, with no URL decoding; the expected values are
        // compared raw.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            request.query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        try {
            // A body that is not a JSON object fails the exchange as an IOException, and the
            // request is not added to seen.
            request.body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        seen.add(request);
        // The request is recorded before a reply is taken, so it appears in seen even when no
        // reply was queued.
        String text = replies.remove();
        // A reply written as "500 {...}" goes out with that status.
        int status = text.startsWith("500 ") ? 500 : 200;
        // A "500 " reply loses its four-character prefix; any other reply is sent unchanged.
        byte[] reply = text.substring(status == 500 ? 4 : 0).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // Passing the exact byte count sends the body with a Content-Length header rather than
        // chunked.
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
