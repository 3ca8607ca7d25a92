/*
 * Stand-in for the backend server of the Exhibitor app (the web service it syncs with), which can't
 * be had here. See StandInServer.
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data: the shows it serves, read from a plain JSON data file, and everything
 * the app has sent it (leads, orders, device profiles, check-ins, push registrations, printer states,
 * sent e-mails, uploaded files, and every request received). Messages and appointments live in the
 * show data and are changed in place by the app's read flags and appointment answers.
 * <p>
 * All methods synchronize on this object; the getters return copies, for tests to read.
 */
public class Store {

    /** A file the app uploaded (lead backup zip, lead signature). */
    public static class Upload {
        public final String action;
        public final String showId;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;
        /** The other form fields sent with the file. */
        public final Map<String, String> fields;
        /** The server uid of the lead a signature belongs to, else null. */
        public final String leadUid;
        public final long receivedAt;

        Upload(String action, String showId, String fileName, String contentType, byte[] bytes,
                Map<String, String> fields, String leadUid) {
            this.action = action;
            this.showId = showId;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
            this.fields = fields;
            this.leadUid = leadUid;
            this.receivedAt = System.currentTimeMillis();
        }
    }

    private final File dataFile;
    private long dataFileModified;
    private JSONObject data;
    private boolean fileBusy;
    private Boolean busyOverride;

    private int nextId = 1000;
    /** show id -> lead key ("B:<badge>" or "E:<e-mail>") -> lead */
    private final Map<String, Map<String, JSONObject>> leads = new LinkedHashMap<>();
    private final Map<String, JSONObject> orderMasters = new LinkedHashMap<>();
    private final Map<String, JSONObject> orderDetails = new LinkedHashMap<>();
    /** "<show>|<device>" -> profile */
    private final Map<String, JSONObject> deviceProfiles = new LinkedHashMap<>();
    private final Map<String, JSONObject> pushRegistrations = new LinkedHashMap<>();
    private final Map<String, Boolean> printers = new LinkedHashMap<>();
    private final List<JSONObject> checkIns = new ArrayList<>();
    private final List<JSONObject> sentEmails = new ArrayList<>();
    private final List<JSONObject> sentContent = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<JSONObject> requests = new ArrayList<>();
    /** When the lead screen layout last changed: the data file's layout counts as new at the server's start. */
    private long layoutChanged = System.currentTimeMillis();

    public Store(File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = readDataFile();
        this.fileBusy = Boolean.TRUE.equals(data.get("busy"));
    }

    private JSONObject readDataFile() throws IOException {
        dataFileModified = dataFile.lastModified();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            Object parsed = new JSONParser().parse(text);
            if (!(parsed instanceof JSONObject) || !(((JSONObject) parsed).get("shows") instanceof JSONObject)) {
                throw new IOException(dataFile + ": expected a JSON object with a \"shows\" object");
            }
            return (JSONObject) parsed;
        } catch (ParseException e) {
            throw new IOException(dataFile + ": not valid JSON: " + e, e);
        }
    }

    /**
     * True when the server answers every web service call with HTTP 204 ("server busy"): the
     * data file's "busy" (re-read when the file changes), unless {@link #setBusy} overrides it.
     */
    public synchronized boolean isBusy() {
        if (busyOverride != null) {
            return busyOverride;
        }
        if (dataFile.lastModified() != dataFileModified) {
            try {
                fileBusy = Boolean.TRUE.equals(readDataFile().get("busy"));
            } catch (IOException e) {
                System.err.println("stand-in server: " + e.getMessage());
            }
        }
        return fileBusy;
    }

    /** Overrides the data file's "busy"; null goes back to the data file. */
    public synchronized void setBusy(Boolean busy) {
        busyOverride = busy;
    }

    public File getDataFile() {
        return dataFile;
    }

    synchronized long getLayoutChanged() {
        return layoutChanged;
    }

    /** Marks the lead screen layout as changed now, as an edit of it on the server would. */
    public synchronized void changeLayout() {
        layoutChanged = System.currentTimeMillis();
    }

    /** The data file's top-level value for key (e.g. "update_properties"), or null. */
    public synchronized Object getSetting(String key) {
        return data.get(key);
    }

    /** The data of one show (live, not a copy), or null when the server does not serve it. */
    synchronized JSONObject show(String showId) {
        return showId == null ? null : (JSONObject) ((JSONObject) data.get("shows")).get(showId);
    }

    public synchronized List<String> getShowIds() {
        List<String> ids = new ArrayList<>();
        for (Object key : ((JSONObject) data.get("shows")).keySet()) {
            ids.add((String) key);
        }
        return ids;
    }

    synchronized String newUid(String prefix) {
        return prefix + (nextId++);
    }

    // --- what the app sent -------------------------------------------------------------------

    synchronized JSONObject findLead(String showId, String badgeId, String emailId) {
        Map<String, JSONObject> byKey = leads.get(showId);
        if (byKey == null) {
            return null;
        }
        if (badgeId != null && !badgeId.isEmpty() && byKey.containsKey("B:" + badgeId)) {
            return byKey.get("B:" + badgeId);
        }
        if (emailId != null && !emailId.isEmpty()) {
            return byKey.get("E:" + emailId.toLowerCase());
        }
        return null;
    }

    synchronized void putLead(String showId, JSONObject lead) {
        Map<String, JSONObject> byKey = leads.computeIfAbsent(showId, k -> new LinkedHashMap<>());
        String badge = (String) lead.get("badge_id");
        String email = (String) lead.get("email_id");
        byKey.values().remove(lead);
        if (badge != null && !badge.isEmpty()) {
            byKey.put("B:" + badge, lead);
        } else {
            byKey.put("E:" + (email == null ? "" : email.toLowerCase()), lead);
        }
    }

    synchronized JSONObject findLeadByUid(String showId, String uid) {
        Map<String, JSONObject> byKey = leads.get(showId);
        if (byKey != null) {
            for (JSONObject lead : byKey.values()) {
                if (uid.equals(lead.get("uid"))) {
                    return lead;
                }
            }
        }
        return null;
    }

    synchronized void putOrderMaster(JSONObject master) {
        orderMasters.put((String) master.get("uid"), master);
        for (Object detail : (List<?>) master.get("details")) {
            orderDetails.put((String) ((JSONObject) detail).get("uid"), (JSONObject) detail);
        }
    }

    synchronized JSONObject orderMaster(String uid) {
        return orderMasters.get(uid);
    }

    synchronized JSONObject orderDetail(String uid) {
        return orderDetails.get(uid);
    }

    synchronized JSONObject deviceProfile(String showId, String device) {
        return deviceProfiles.get(showId + "|" + device);
    }

    synchronized void putDeviceProfile(String showId, String device, JSONObject profile) {
        deviceProfiles.put(showId + "|" + device, profile);
    }

    synchronized void putPushRegistration(String showId, String device, JSONObject registration) {
        pushRegistrations.put(showId + "|" + device, registration);
    }

    synchronized void putPrinter(String showId, String device, boolean enabled) {
        printers.put(showId + "|" + device, enabled);
    }

    synchronized void addCheckIn(JSONObject checkIn) {
        checkIns.add(checkIn);
    }

    /** Keeps an e-mail to send; one the same device sent before (same uid) is replaced. */
    synchronized void putSentEmail(JSONObject email) {
        for (int i = 0; i < sentEmails.size(); i++) {
            JSONObject old = sentEmails.get(i);
            if (old.get("uid").equals(email.get("uid")) && old.get("device").equals(email.get("device"))
                    && old.get("show_id").equals(email.get("show_id"))) {
                sentEmails.set(i, email);
                sentContent.removeIf(c -> c.get("email_uid").equals(email.get("uid"))
                        && c.get("device").equals(email.get("device")));
                return;
            }
        }
        sentEmails.add(email);
    }

    synchronized void addSentContent(JSONObject record) {
        sentContent.add(record);
    }

    synchronized void addUpload(Upload upload) {
        uploads.add(upload);
    }

    synchronized void logRequest(JSONObject request) {
        requests.add(request);
    }

    // --- read access (copies) ----------------------------------------------------------------

    /** The leads kept for a show, in the order they were first captured. */
    public synchronized List<JSONObject> getLeads(String showId) {
        Map<String, JSONObject> byKey = leads.get(showId);
        return byKey == null ? new ArrayList<>() : copyAll(byKey.values());
    }

    /** The lead with this badge number (or, with a null badge, this e-mail), or null. */
    public synchronized JSONObject getLead(String showId, String badgeId, String emailId) {
        JSONObject lead = findLead(showId, badgeId, emailId);
        return lead == null ? null : (JSONObject) copy(lead);
    }

    /** Order masters, each with "details": [{uid, amount, amount_type}]. */
    public synchronized List<JSONObject> getOrderMasters() {
        return copyAll(orderMasters.values());
    }

    /** The profile (label, badge_id, email_id) a device sent for a show, or null. */
    public synchronized JSONObject getDeviceProfile(String showId, String device) {
        JSONObject profile = deviceProfile(showId, device);
        return profile == null ? null : (JSONObject) copy(profile);
    }

    public synchronized Map<String, JSONObject> getPushRegistrations() {
        Map<String, JSONObject> result = new LinkedHashMap<>();
        pushRegistrations.forEach((k, v) -> result.put(k, (JSONObject) copy(v)));
        return result;
    }

    /** "<show>|<device>" -> printer enabled. */
    public synchronized Map<String, Boolean> getPrinterStates() {
        return new LinkedHashMap<>(printers);
    }

    public synchronized List<JSONObject> getCheckIns() {
        return copyAll(checkIns);
    }

    /** The e-mails the app asked the server to send (this stand-in keeps them, it mails nothing). */
    public synchronized List<JSONObject> getSentEmails() {
        return copyAll(sentEmails);
    }

    /** One record per content item sent to a lead: uid (content), datetime, badge_id, device, email_uid. */
    public synchronized List<JSONObject> getSentContent() {
        return copyAll(sentContent);
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** Every request received: method, path, query, body (JSON or null), status. */
    public synchronized List<JSONObject> getRequests() {
        return copyAll(requests);
    }

    /** The show's messages, with the read flags the app sent. */
    public synchronized List<JSONObject> getMessages(String showId) {
        return listOf(showId, "messages");
    }

    /** The show's appointments, with the answers and changes the app sent. */
    public synchronized List<JSONObject> getAppointments(String showId) {
        return listOf(showId, "appointments");
    }

    private List<JSONObject> listOf(String showId, String key) {
        JSONObject show = show(showId);
        if (show == null || !(show.get(key) instanceof List)) {
            return new ArrayList<>();
        }
        return copyAll((List<JSONObject>) show.get(key));
    }

    private static List<JSONObject> copyAll(java.util.Collection<JSONObject> items) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : items) {
            result.add((JSONObject) copy(item));
        }
        return Collections.unmodifiableList(result);
    }

    /** A deep copy of a JSON value (maps, lists, strings, numbers, booleans). */
    static Object copy(Object value) {
        if (value instanceof Map) {
            JSONObject result = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                result.put(e.getKey(), copy(e.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            JSONArray result = new JSONArray();
            for (Object item : (List<?>) value) {
                result.add(copy(item));
            }
            return result;
        }
        return value;
    }
}
