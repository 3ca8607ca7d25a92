/*
 * Stand-in for the backend server of the Exhibitor app (the web service it syncs with), which can't
 * be had here. It serves the app's calls from the show data in stubs/server/shows.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working stand-in for the app's backend web service, on this machine's loopback address.
 * <p>
 * It serves the JSON calls (POST {path}?action=..&show_id=..&auth_token=.., body in
 * application/jsonrequest) on the config servlet, the legacy servlet and each show's
 * webServicePath, the two file uploads (multipart, part "file"), the update check's properties
 * file, the help pages and the content files. It keeps what the app sends ({@link Store}) and
 * answers from the data file. The auth_token is checked as the app's AuthTokenGenerator makes it
 * (error_code "401" otherwise); activation is always refused; a data file with "busy": true makes
 * every call answer HTTP 204.
 * <p>
 * Run: {@code java -cp <classes>:json-simple-1.1.1.jar stubserver.StandInServer [port] [data file]}
 * (defaults 8765 and stubs/server/shows.json).
 */
public class StandInServer {

    public static final String CONFIG_SERVLET = "/mobileWebApp/servlet/mobileWebAppConfigServlet";
    public static final String LEGACY_SERVLET = "/mobileWebApp/servlet/iSmartLegacyServlet";
    /** Tokens of this many minutes before or after the server's minute are accepted too. */
    static final int TOKEN_MINUTES_SLACK = 3;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Calls calls;

    private StandInServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.calls = new Calls(store, getBaseUrl());
    }

    /**
     * Starts a server on the loopback address.
     *
     * @param port     the port, or 0 for a free one (see {@link #getPort()})
     * @param dataFile the shows it serves (e.g. stubs/server/shows.json)
     */
    public static StandInServer start(int port, File dataFile) throws IOException {
        Store store = new Store(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        StandInServer server = new StandInServer(http, executor, store);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>": what the app's servletURL must be. */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public Store getStore() {
        return store;
    }

    /** Makes every call answer 204 (true), or not (false), or as the data file says (null). */
    public void setBusy(Boolean busy) {
        store.setBusy(busy);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8765);
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/shows.json");
        StandInServer server = start(port, dataFile);
        System.out.println("Stand-in backend server on " + server.getBaseUrl() + " serving shows "
                + server.store.getShowIds() + " from " + dataFile);
    }

    // --- the auth token ----------------------------------------------------------------------

    /**
     * The app's AuthTokenGenerator.generate: SHA-256 of the UTF-8 input, in URL-safe Base64
     * without padding.
     */
    public static String token(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token for a show at a time: token("show_id=<id>&date=<yyyyMMddHHmm in America/Chicago>"). */
    public static String tokenFor(String showId, long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        return token("show_id=" + showId + "&date=" + format.format(new Date(timeMillis)));
    }

    static boolean isValidToken(String showId, String token) {
        if (showId == null || token == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (int minutes = -TOKEN_MINUTES_SLACK; minutes <= TOKEN_MINUTES_SLACK; minutes++) {
            if (token.equals(tokenFor(showId, now + minutes * 60000L))) {
                return true;
            }
        }
        return false;
    }

    // --- requests ----------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            JSONObject log = Calls.obj("method", exchange.getRequestMethod(), "path", path,
                    "query", new JSONObject(query), "received", System.currentTimeMillis());
            int status;
            if (path.startsWith("/help/")) {
                status = sendHelp(exchange, path);
            } else if (path.equals("/update/version.properties")) {
                status = sendUpdateProperties(exchange);
            } else if (path.startsWith("/content/")) {
                status = sendContentFile(exchange, path);
            } else if (isServletPath(path)) {
                status = handleCall(exchange, path, query, body, log);
            } else {
                status = send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            log.put("status", (long) status);
            store.logRequest(log);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private boolean isServletPath(String path) {
        if (path.equals(CONFIG_SERVLET) || path.equals(LEGACY_SERVLET)) {
            return true;
        }
        for (String id : store.getShowIds()) {
            if (path.equals(store.show(id).get("webServicePath"))) {
                return true;
            }
        }
        return false;
    }

    private int handleCall(HttpExchange exchange, String path, Map<String, String> query, byte[] body,
            JSONObject log) throws IOException {
        if (store.isBusy()) {
            exchange.sendResponseHeaders(204, -1);
            return 204;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
        JSONObject json = new JSONObject();
        if (!multipart && body.length > 0) {
            try {
                Object parsed = new JSONParser().parse(new String(body, StandardCharsets.UTF_8));
                if (!(parsed instanceof JSONObject)) {
                    throw new ParseException(ParseException.ERROR_UNEXPECTED_TOKEN);
                }
                json = (JSONObject) parsed;
            } catch (ParseException e) {
                return sendJson(exchange, Calls.error("ERR_REQ", "The request body is not a JSON object."));
            }
            log.put("body", json);
        }
        String showId = query.get("show_id");
        if (!isValidToken(showId, query.get("auth_token"))) {
            JSONObject reply = Calls.error("401", "<b>Authentication failed.</b> The request's auth_token does "
                    + "not match show " + showId + " at this time. Check the device's date and time.");
            return sendJson(exchange, reply);
        }
        JSONObject show = store.show(showId);
        String action = query.get("action");
        String type = calls.actionType(show, action);
        if ("activationCount".equals(type) || "receiptEntry".equals(type)
                || (show == null && "activationCount".equals(action))) {
            // the purchase and licence check: refused whatever is sent, for any show
            return sendJson(exchange, Calls.refuseActivation());
        }
        if (show == null) {
            return sendJson(exchange, Calls.error("ERR_EID", "Show " + showId + " is not served by this server."));
        }
        if (type == null) {
            return sendJson(exchange, Calls.error("ERR_ACTION", "Unknown action " + action + "."));
        }
        if (type.equals("leadFileSync") || type.equals("gdprFileSync")) {
            return sendJson(exchange, upload(type, showId, show, contentType, body, multipart));
        }
        JSONObject reply;
        synchronized (store) {
            reply = calls.handle(type, showId, show, json);
        }
        return sendJson(exchange, reply);
    }

    /** leadFileSync and gdprFileSync: keeps the file (multipart part "file", or the whole body) and answers "SUCCESS". */
    private JSONObject upload(String type, String showId, JSONObject show, String contentType, byte[] body,
            boolean multipart) {
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        String fileType = contentType;
        byte[] bytes = body;
        if (multipart) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!m.find()) {
                return Calls.error("ERR_REQ", "Multipart body without a boundary.");
            }
            bytes = null;
            for (Part part : parseMultipart(body, m.group(1))) {
                if ("file".equals(part.name)) {
                    fileName = part.fileName;
                    fileType = part.contentType;
                    bytes = part.bytes;
                } else if (part.name != null) {
                    fields.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                }
            }
            if (bytes == null) {
                return Calls.error("ERR_REQ", "The upload has no part named \"file\".");
            }
        }
        if (bytes.length == 0) {
            return Calls.error("ERR_REQ", "The uploaded file is empty.");
        }
        String leadUid = null;
        if (type.equals("gdprFileSync") && fileName != null) {
            // files/<tracking>_<lead uid>_sign.jpg: the lead's uid is only in the file name
            Matcher m = Pattern.compile("^(?:.*/)?[^_/]*_(.+)_sign\\.[A-Za-z]+$").matcher(fileName);
            if (!m.matches() || store.findLeadByUid(showId, m.group(1)) == null) {
                return Calls.error("ERR_LEAD", "No lead of show " + showId + " matches the signature file " + fileName + ".");
            }
            leadUid = m.group(1);
        }
        store.addUpload(new Store.Upload(type, showId, fileName, fileType, bytes, fields, leadUid));
        JSONObject reply = Calls.ok(showId, Calls.obj("message", (type.equals("leadFileSync")
                ? "Lead file received" : "Signature received") + " (" + bytes.length + " bytes)."));
        reply.put("error_message", "SUCCESS");
        return reply;
    }

    private static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new java.util.ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break; // closing delimiter
            }
            headersStart += 2; // CRLF
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int contentEnd = next - 2; // CRLF before the delimiter
            part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, contentEnd));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // --- files -------------------------------------------------------------------------------

    private int sendHelp(HttpExchange exchange, String path) throws IOException {
        String title;
        if (path.equals("/help/index.html")) {
            title = "Help";
        } else if (path.equals("/help/device_profile.html")) {
            title = "Device profile";
        } else {
            return send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        // Both help pages are fixed pages with only a title and one line of text, not the real
        // service's help content.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>Help page of the stand-in backend server.</p></body></html>";
        return send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The update check: the properties file the data file names ("update_properties", beside it). */
    private int sendUpdateProperties(HttpExchange exchange) throws IOException {
        Object name = store.getSetting("update_properties");
        File file = new File(store.getDataFile().getAbsoluteFile().getParentFile(),
                name != null ? String.valueOf(name) : "version.properties");
        if (!file.isFile()) {
            return send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        return send(exchange, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    /** Content URLs ("{base}/content/..." in the data file), for any method: a PDF or a small page. */
    private int sendContentFile(HttpExchange exchange, String path) throws IOException {
        for (String id : store.getShowIds()) {
            Object contents = store.show(id).get("contents");
            if (!(contents instanceof List)) {
                continue;
            }
            for (Object item : (List<?>) contents) {
                JSONObject content = (JSONObject) item;
                String url = String.valueOf(content.get("url"));
                if (!url.equals("{base}" + path)) {
                    continue;
                }
                String title = String.valueOf(content.get("title"));
                // Content is generated on each request rather than served as the real service's
                // hosted files: a one-page PDF showing the title, or a small page with the title
                // and description.
                if ("pdf".equals(content.get("type"))) {
                    return send(exchange, 200, "application/pdf", pdf(title));
                }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                        + "<body><h1>" + title + "</h1><p>" + content.get("description") + "</p></body></html>";
                return send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF showing the title. */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // --- plumbing ----------------------------------------------------------------------------

    /** key=value pairs split on '&' and the first '='; only %XX escapes are decoded ('+' stays). */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(percentDecode(key), percentDecode(value));
        }
        return query;
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        return send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }
}
