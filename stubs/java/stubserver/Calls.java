/*
 * Stand-in for the backend server of the Exhibitor app (the web service it syncs with), which can't
 * be had here. See StandInServer.
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The work of the app's JSON calls: each keeps what the app sends in the
 * {@link Store} and answers from the show's data. Activation (activationCount, receiptEntry) is the
 * purchase and licence check and is always refused here.
 */
class Calls {

    /** Action types, each named after itself in the getWebActionSettings reply unless the data file says otherwise. */
    static final String[] ACTION_TYPES = {"activationCount", "receiptEntry", "getShowInfo", "captureLead",
            "checkInDevices", "deviceProfile", "registerDeviceId", "activatePrinter", "demographicList",
            "getCountriesList", "dynamicFields", "getQualifiers", "getSurvey", "messagesList", "appointmentList",
            "getExhibitorContentList", "sendContent", "updateOrders", "leadFileSync", "gdprFileSync",
            "servletName", "contentSent", "activationReuse"};

    /** The contact fields of a lead, as the app sends and reads them. */
    static final String[] CONTACT_FIELDS = {"first_name", "last_name", "title", "company_name",
            "secondary_company", "address_1", "address_2", "city", "state", "zipcode", "country",
            "phone_number", "fax_number"};

    private final Store store;
    /** "http://127.0.0.1:<port>", put in place of "{base}" in the data file's URLs. */
    private final String baseUrl;

    Calls(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /**
     * The action type a request's action name stands for: the two literal ones, else the show's
     * action whose name it is; null when unknown.
     */
    String actionType(JSONObject show, String actionName) {
        if ("getWebActionSettings".equals(actionName) || "receiptEntry".equals(actionName)) {
            return actionName;
        }
        if (show == null || actionName == null) {
            return null;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) actions(show)).entrySet()) {
            if (actionName.equals(e.getValue())) {
                return (String) e.getKey();
            }
        }
        return null;
    }

    /** type -> action name: the data file's "actions", else each type as its own name. */
    static JSONObject actions(JSONObject show) {
        if (show.get("actions") instanceof JSONObject) {
            return (JSONObject) show.get("actions");
        }
        JSONObject names = new JSONObject();
        for (String type : ACTION_TYPES) {
            names.put(type, type);
        }
        return names;
    }

    /** Answers one JSON call of the given type for the show (which the server serves). */
    JSONObject handle(String type, String showId, JSONObject show, JSONObject body) {
        JSONObject request = body.get("request") instanceof JSONObject ? (JSONObject) body.get("request") : new JSONObject();
        switch (type) {
            case "getWebActionSettings": return webActionSettings(showId, show);
            case "activationCount":
            case "receiptEntry": return refuseActivation();
            case "getShowInfo": return showInfo(showId, show, body);
            case "demographicList": return ok(showId, obj("demographics", copyOf(show, "demographics")));
            case "getCountriesList": return ok(showId, obj("countries", copyOf(show, "countries")));
            case "captureLead": return captureLead(showId, show, body, request);
            case "checkInDevices": return checkIn(showId, body, request);
            case "deviceProfile": return deviceProfile(showId, body, request);
            case "registerDeviceId": return registerDevice(showId, body, request);
            case "activatePrinter": return activatePrinter(showId, body, request);
            case "getQualifiers": return qualifiers(showId, show);
            case "getSurvey": return ok(showId, obj("survey_group_id", String.valueOf(show.get("survey_group_id")),
                    "survey", copyOf(show, "survey")));
            case "dynamicFields": return dynamicFields(showId, show, body);
            case "messagesList": return messages(showId, show, request);
            case "appointmentList": return appointments(showId, show, request);
            case "getExhibitorContentList": return ok(showId, obj("contents", copyOf(show, "contents"),
                    "deletes", copyOf(show, "content_deletes")));
            case "sendContent": return sendContent(showId, show, body, request);
            case "updateOrders": return updateOrders(showId, body, request);
            // Action types that appear in ACTION_TYPES but have no case here, such as servletName,
            // contentSent and activationReuse, get this error from the stub rather than an answer
            // from the real service.
            default: return error("ERR_ACTION", "The stand-in server has no handler for " + type + ".");
        }
    }

    // --- replies -----------------------------------------------------------------------------

    /** {"success":1,"response":{"last_updated_datetime":now,"<show>":event}} */
    static JSONObject ok(String showId, JSONObject event) {
        JSONObject response = obj("last_updated_datetime", System.currentTimeMillis());
        response.put(showId, event);
        return obj("success", 1L, "response", response);
    }

    static JSONObject error(String code, String message) {
        return obj("success", 0L, "error_code", code, "error_message", message);
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A copy of the show's value for key, with "{base}" in strings replaced by the server's address. */
    private Object copyOf(JSONObject show, String key) {
        Object value = withBase(Store.copy(show.get(key)));
        return value != null ? value : new JSONArray();
    }

    private Object withBase(Object value) {
        if (value instanceof String) {
            return ((String) value).replace("{base}", baseUrl);
        }
        if (value instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                e.setValue(withBase(e.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, withBase(list.get(i)));
            }
        }
        return value;
    }

    static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The device a request comes from: its tracking number, else its asset id. */
    static String device(JSONObject body, JSONObject request) {
        String tracking = str(body.get("device_tracking_number"));
        if (!isEmpty(tracking)) {
            return tracking;
        }
        String asset = str(request.get("asset_id"));
        return isEmpty(asset) ? "unknown" : "asset:" + asset;
    }

    private static long cursor(JSONObject body) {
        Object value = body.get("last_updated_datetime");
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    // --- settings and activation -------------------------------------------------------------

    private JSONObject webActionSettings(String showId, JSONObject show) {
        JSONObject response = new JSONObject();
        response.putAll(actions(show));
        response.put("webServicePath", show.get("webServicePath"));
        response.put("last_updated_datetime", System.currentTimeMillis());
        return obj("success", 1L, "show_id", showId, "response", response);
    }

    /** Activation is the purchase and licence check: this stand-in never grants it. */
    static JSONObject refuseActivation() {
        return error("ACT_101", "Activation is not available on this stand-in server: it cannot sell or "
                + "check show licences. Use a show activated on the real service.");
    }

    // --- getShowInfo -------------------------------------------------------------------------

    private JSONObject showInfo(String showId, JSONObject show, JSONObject body) {
        String orderId = str(body.get("order_id"));
        JSONObject orders = (JSONObject) show.get("orders");
        JSONObject order = orders == null || orderId == null ? null : (JSONObject) orders.get(orderId);
        if (order == null) {
            return error("ERR_REG", "Order " + orderId + " is not registered for show " + showId + ".");
        }
        JSONObject event = (JSONObject) copyOf(show, "show_info");
        event.put("order_id", orderId);
        event.put("company_id", order.get("company_id"));
        return ok(showId, event);
    }

    // --- captureLead -------------------------------------------------------------------------

    private JSONObject captureLead(String showId, JSONObject show, JSONObject body, JSONObject request) {
        String badgeId = str(request.get("badge_id"));
        String emailId = str(request.get("email_id"));
        JSONObject sentContact = request.get("contact_info") instanceof JSONObject
                ? (JSONObject) request.get("contact_info") : new JSONObject();
        if (isEmpty(badgeId) && isEmpty(emailId)) {
            return error("ERR_LEAD", "A lead needs a badge number or an e-mail address.");
        }
        JSONObject lead = store.findLead(showId, badgeId, emailId);
        boolean isNew = lead == null;
        if (isNew) {
            lead = obj("uid", store.newUid("L"), "show_id", showId, "contact_info", new JSONObject(),
                    "qualifiers", new JSONArray(), "surveys", new JSONArray(), "notes", "", "rating", 0L,
                    "first_captured", System.currentTimeMillis());
        }
        if (!isEmpty(badgeId)) {
            lead.put("badge_id", badgeId);
        }
        if (!isEmpty(emailId)) {
            lead.put("email_id", emailId);
        }
        lead.put("device_tracking_number", device(body, request));
        lead.put("local_lead_id", sentContact.get("lead_id"));
        lead.put("is_invalid_lead", Boolean.TRUE.equals(request.get("is_invalid_lead")));
        lead.put("last_updated", System.currentTimeMillis());

        boolean qualifiersOk = true;
        boolean surveysOk = true;
        if (isNew || !Boolean.FALSE.equals(request.get("is_contact_info_updated"))) {
            JSONObject contact = (JSONObject) lead.get("contact_info");
            for (Object key : sentContact.keySet()) {
                Object value = sentContact.get(key);
                if (value instanceof String && !((String) value).isEmpty() && !"scan_datetime".equals(key)) {
                    contact.put(key, value);
                }
            }
            if (sentContact.get("scan_datetime") != null) {
                lead.put("scan_datetime", str(sentContact.get("scan_datetime")));
            }
        }
        if (request.get("qualifiers") instanceof List && !Boolean.FALSE.equals(request.get("is_qualifiers_updated"))) {
            Set<String> known = uids((List<?>) show.get("qualifiers"));
            JSONArray kept = new JSONArray();
            for (Object uid : (List<?>) request.get("qualifiers")) {
                if (known.contains(str(uid))) {
                    kept.add(uid);
                } else {
                    qualifiersOk = false;
                }
            }
            lead.put("qualifiers", kept);
        }
        if (request.get("surveys") instanceof List && !Boolean.FALSE.equals(request.get("is_surveys_updated"))) {
            JSONArray kept = new JSONArray();
            for (Object item : (List<?>) request.get("surveys")) {
                JSONObject answered = (JSONObject) item;
                JSONObject question = findByUid((List<?>) show.get("survey"), str(answered.get("uid")));
                Set<String> known = question == null ? new HashSet<>() : uids((List<?>) question.get("answers"));
                List<?> answers = answered.get("answers") instanceof List ? (List<?>) answered.get("answers") : new JSONArray();
                if (question == null || !known.containsAll(stringsOf(answers))) {
                    surveysOk = false;
                    continue;
                }
                kept.add(Store.copy(answered));
            }
            lead.put("surveys", kept);
        }
        if (request.containsKey("notes") && !Boolean.FALSE.equals(request.get("is_notes_updated"))) {
            lead.put("notes", str(request.get("notes")));
        }
        if (request.get("rating") instanceof Number && !Boolean.FALSE.equals(request.get("is_rating_updated"))) {
            lead.put("rating", ((Number) request.get("rating")).longValue());
        }
        store.putLead(showId, lead);

        // The reply's contact info: the registration record of the badge/e-mail, overlaid with what
        // the exhibitor entered.
        JSONObject attendee = findAttendee(show, (String) lead.get("badge_id"), (String) lead.get("email_id"));
        JSONObject contact = new JSONObject();
        for (String field : CONTACT_FIELDS) {
            String value = str(((JSONObject) lead.get("contact_info")).get(field));
            if (isEmpty(value) && attendee != null) {
                value = str(attendee.get(field));
            }
            contact.put(field, value == null ? "" : value);
        }
        String replyBadge = (String) lead.get("badge_id");
        String replyEmail = (String) lead.get("email_id");
        if (attendee != null) {
            replyBadge = isEmpty(replyBadge) ? str(attendee.get("badge_id")) : replyBadge;
            replyEmail = isEmpty(replyEmail) ? str(attendee.get("email_id")) : replyEmail;
        }
        contact.put("badge_id", replyBadge == null ? "" : replyBadge);
        contact.put("email_id", replyEmail == null ? "" : replyEmail);
        contact.put("uid", lead.get("uid"));

        JSONObject event = obj("contact_info", contact, "update_result", obj(
                "contact_info_update_success", true, "surveys_update_success", surveysOk,
                "qualifiers_update_success", qualifiersOk, "notes_update_success", true,
                "rating_update_success", true));
        if (attendee != null && attendee.get("demographics") instanceof List) {
            event.put("demographics", Store.copy(attendee.get("demographics")));
        }
        if (attendee != null && attendee.get("lead_ext_api_url") instanceof String) {
            event.put("lead_ext_api_url", withBase(attendee.get("lead_ext_api_url")));
        }
        JSONObject reply = ok(showId, event);
        // the app's AppConstants.KEY_REQUEST_ACTION with ACTION_NEW / ACTION_UPDATE
        reply.put("request_action", isNew ? "new" : "update");
        return reply;
    }

    private static JSONObject findAttendee(JSONObject show, String badgeId, String emailId) {
        if (!(show.get("attendees") instanceof List)) {
            return null;
        }
        for (Object item : (List<?>) show.get("attendees")) {
            JSONObject attendee = (JSONObject) item;
            if (!isEmpty(badgeId) && badgeId.equals(attendee.get("badge_id"))) {
                return attendee;
            }
            if (!isEmpty(emailId) && emailId.equalsIgnoreCase(str(attendee.get("email_id")))) {
                return attendee;
            }
        }
        return null;
    }

    private static JSONObject findByUid(List<?> items, String uid) {
        if (items != null && uid != null) {
            for (Object item : items) {
                if (uid.equals(str(((JSONObject) item).get("uid")))) {
                    return (JSONObject) item;
                }
            }
        }
        return null;
    }

    private static Set<String> uids(List<?> items) {
        Set<String> result = new HashSet<>();
        if (items != null) {
            for (Object item : items) {
                result.add(str(((JSONObject) item).get("uid")));
            }
        }
        return result;
    }

    private static Set<String> stringsOf(List<?> items) {
        Set<String> result = new HashSet<>();
        for (Object item : items) {
            result.add(str(item));
        }
        return result;
    }

    // --- device calls ------------------------------------------------------------------------

    private JSONObject checkIn(String showId, JSONObject body, JSONObject request) {
        String device = device(body, request);
        store.addCheckIn(obj("show_id", showId, "device", device, "datetime", System.currentTimeMillis(),
                "checkin_params", Store.copy(request.get("checkin_params")), "checkin", request.get("checkin"),
                "rented_device", request.get("rented_device"), "asset_id", request.get("asset_id")));
        JSONObject event = new JSONObject();
        JSONObject profile = store.deviceProfile(showId, device);
        if (profile != null && !isEmpty(str(profile.get("device_label")))) {
            event.put("device_label", profile.get("device_label"));
        }
        JSONObject reply = ok(showId, event);
        reply.put("message", "Device checked in.");
        return reply;
    }

    private JSONObject deviceProfile(String showId, JSONObject body, JSONObject request) {
        String device = device(body, request);
        // the app's AppConstants.LABEL
        String label = str(request.get("device_label"));
        JSONObject profile = obj("device_label", label == null ? "" : label,
                "badge_id", str(request.get("badge_id")), "email_id", str(request.get("email_id")),
                "datetime", System.currentTimeMillis());
        store.putDeviceProfile(showId, device, profile);
        JSONObject reply = ok(showId, obj("device_label", profile.get("device_label")));
        reply.put("message", "Device profile saved.");
        reply.put("device_label", profile.get("device_label"));
        return reply;
    }

    private JSONObject registerDevice(String showId, JSONObject body, JSONObject request) {
        String deviceId = str(request.get("device_id"));
        if (isEmpty(deviceId)) {
            return error("ERR_REG", "No device id to register.");
        }
        store.putPushRegistration(showId, device(body, request), obj("device_id", deviceId,
                "push_enabled", Boolean.TRUE.equals(request.get("push_enabled")), "datetime", System.currentTimeMillis()));
        return ok(showId, obj("device_id", deviceId));
    }

    private JSONObject activatePrinter(String showId, JSONObject body, JSONObject request) {
        boolean activate = Boolean.TRUE.equals(request.get("activate"));
        store.putPrinter(showId, device(body, request), activate);
        JSONObject reply = ok(showId, obj("printer_enabled", activate));
        reply.put("message", activate ? "Printer turned on." : "Printer turned off.");
        return reply;
    }

    // --- show data ---------------------------------------------------------------------------

    private JSONObject qualifiers(String showId, JSONObject show) {
        Object groupId = show.get("qualifier_group_id");
        return ok(showId, obj("qualifier_group_id", groupId instanceof Number ? ((Number) groupId).longValue() : 0L,
                "qualifiers", copyOf(show, "qualifiers")));
    }

    /** The layout's adds and deletes when it changed after the app's cursor, else an empty answer. */
    private JSONObject dynamicFields(String showId, JSONObject show, JSONObject body) {
        if (store.getLayoutChanged() <= cursor(body)) {
            return ok(showId, new JSONObject());
        }
        JSONObject fields = show.get("dynamic_fields") instanceof JSONObject
                ? (JSONObject) copyOf(show, "dynamic_fields") : obj("filter_group", new JSONArray());
        JSONObject deletes = show.get("dynamic_field_deletes") instanceof JSONObject
                ? (JSONObject) copyOf(show, "dynamic_field_deletes")
                : obj("filter_group", new JSONArray(), "filter_master", new JSONArray());
        return ok(showId, obj("adds", fields, "deletes", deletes));
    }

    private JSONObject messages(String showId, JSONObject show, JSONObject request) {
        List<?> messages = show.get("messages") instanceof List ? (List<?>) show.get("messages") : new JSONArray();
        if (request.get("updates") instanceof List) {
            for (Object item : (List<?>) request.get("updates")) {
                JSONObject update = (JSONObject) item;
                JSONObject message = findByUid(messages, str(update.get("uid")));
                if (message != null && update.get("is_read") instanceof Boolean) {
                    message.put("is_read", update.get("is_read"));
                }
            }
        }
        return ok(showId, obj("messages", copyOf(show, "messages")));
    }

    private JSONObject appointments(String showId, JSONObject show, JSONObject request) {
        List<?> appointments = show.get("appointments") instanceof List ? (List<?>) show.get("appointments") : new JSONArray();
        JSONArray accepted = new JSONArray();
        JSONArray declined = new JSONArray();
        JSONArray changed = new JSONArray();
        if (request.get("accepted") instanceof List) {
            for (Object uid : (List<?>) request.get("accepted")) {
                JSONObject appointment = findByUid(appointments, str(uid));
                if (appointment != null) {
                    appointment.put("status", 2L);
                    accepted.add(str(uid));
                }
            }
        }
        if (request.get("declined") instanceof List) {
            for (Object uid : (List<?>) request.get("declined")) {
                JSONObject appointment = findByUid(appointments, str(uid));
                if (appointment != null) {
                    appointment.put("status", 4L);
                    declined.add(str(uid));
                }
            }
        }
        if (request.get("changed") instanceof List) {
            for (Object item : (List<?>) request.get("changed")) {
                JSONObject change = (JSONObject) item;
                JSONObject appointment = findByUid(appointments, str(change.get("uid")));
                if (appointment != null && change.get("start_datetime") instanceof Number
                        && change.get("end_datetime") instanceof Number) {
                    appointment.put("start_datetime", ((Number) change.get("start_datetime")).longValue());
                    appointment.put("end_datetime", ((Number) change.get("end_datetime")).longValue());
                    // a new time waits for the visitor's answer
                    appointment.put("status", 1L);
                    changed.add(str(change.get("uid")));
                }
            }
        }
        return ok(showId, obj("appointments", copyOf(show, "appointments"),
                "accepted", accepted, "declined", declined, "changed", changed));
    }

    // --- sendContent -------------------------------------------------------------------------

    private JSONObject sendContent(String showId, JSONObject show, JSONObject body, JSONObject request) {
        String device = device(body, request);
        Object list = request.get("send") != null ? request.get("send") : body.get("send");
        long now = System.currentTimeMillis();
        JSONArray sentUids = new JSONArray();
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                JSONObject mail = (JSONObject) item;
                if (!(mail.get("uid") instanceof Number)) {
                    continue;
                }
                long uid = ((Number) mail.get("uid")).longValue();
                JSONObject email = (JSONObject) Store.copy(mail);
                email.put("uid", uid);
                email.put("show_id", showId);
                email.put("device", device);
                email.put("received", now);
                // Each mail is only kept in the Store under this note and is never sent, while the
                // real service mails it.
                email.put("delivery", "kept by the stand-in server, not mailed");
                store.putSentEmail(email);
                if (mail.get("content_uids") instanceof List) {
                    for (Object contentUid : (List<?>) mail.get("content_uids")) {
                        if (findByUid((List<?>) show.get("contents"), str(contentUid)) != null) {
                            store.addSentContent(obj("show_id", showId, "uid", str(contentUid), "datetime", now,
                                    "badge_id", str(mail.get("badge_id")), "device", device, "email_uid", uid));
                        }
                    }
                }
                sentUids.add(uid);
            }
        }
        // Content sent since the device's cursor from the show's other devices (its own it has).
        JSONArray sentContent = new JSONArray();
        long since = cursor(body);
        for (JSONObject record : store.getSentContent()) {
            if (showId.equals(record.get("show_id")) && !device.equals(record.get("device"))
                    && ((Number) record.get("datetime")).longValue() > since) {
                sentContent.add(obj("uid", record.get("uid"), "datetime", record.get("datetime"),
                        "badge_id", record.get("badge_id")));
            }
        }
        return ok(showId, obj("sent_content", sentContent, "sent_uids", sentUids));
    }

    // --- updateOrders ------------------------------------------------------------------------

    private JSONObject updateOrders(String showId, JSONObject body, JSONObject request) {
        String device = device(body, request);
        JSONArray addsReply = new JSONArray();
        if (request.get("adds") instanceof List) {
            for (Object group : (List<?>) request.get("adds")) {
                JSONArray groupReply = new JSONArray();
                JSONObject master = obj("uid", store.newUid("OM"), "show_id", showId, "device", device,
                        "badge_id", null, "exclude_flag", false, "details", new JSONArray());
                for (Object item : (List<?>) group) {
                    JSONObject add = (JSONObject) item;
                    master.put("badge_id", str(add.get("badge_id")));
                    master.put("exclude_flag", Boolean.TRUE.equals(add.get("exclude_flag")));
                    JSONObject detail = obj("uid", store.newUid("OD"), "amount", amount(add.get("amount")),
                            "amount_type", str(add.get("amount_type")));
                    ((JSONArray) master.get("details")).add(detail);
                    groupReply.add(obj("order_master_uid", master.get("uid"), "order_detail_uid", detail.get("uid")));
                }
                store.putOrderMaster(master);
                addsReply.add(groupReply);
            }
        }
        JSONArray flagsReply = new JSONArray();
        JSONArray amountsReply = new JSONArray();
        JSONObject updates = request.get("updates") instanceof JSONObject ? (JSONObject) request.get("updates") : new JSONObject();
        if (updates.get("exclude_flag_update") instanceof List) {
            for (Object item : (List<?>) updates.get("exclude_flag_update")) {
                JSONObject update = (JSONObject) item;
                JSONObject master = store.orderMaster(str(update.get("order_master_uid")));
                if (master != null) {
                    master.put("exclude_flag", Boolean.TRUE.equals(update.get("exclude_flag")));
                    flagsReply.add(obj("order_master_uid", master.get("uid"), "exclude_flag", master.get("exclude_flag")));
                }
            }
        }
        if (updates.get("amount_update") instanceof List) {
            for (Object item : (List<?>) updates.get("amount_update")) {
                JSONObject update = (JSONObject) item;
                JSONObject detail = store.orderDetail(str(update.get("order_detail_uid")));
                if (detail != null) {
                    detail.put("amount", amount(update.get("amount")));
                    JSONObject echo = obj("order_detail_uid", detail.get("uid"));
                    try {
                        // the amount is echoed only when it is a whole number
                        echo.put("amount", new BigDecimal((String) detail.get("amount")).longValueExact());
                    } catch (ArithmeticException | NumberFormatException | NullPointerException e) {
                        // not whole: no amount is echoed, and the app keeps its own
                    }
                    amountsReply.add(echo);
                }
            }
        }
        JSONObject event = obj("adds", addsReply);
        event.put("updates", obj("exclude_flag_update", flagsReply, "amount_update", amountsReply));
        return ok(showId, event);
    }

    private static String amount(Object value) {
        return value == null ? null : new BigDecimal(String.valueOf(value)).toPlainString();
    }
}
