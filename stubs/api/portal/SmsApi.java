// Stand-in for the portal's web API: sending SMS and voice messages. A send (single-sms, bulk-sms,
// sms-to-contacts) answers a quote kept under a key; file-to-sms and grouped-sms answer the key at
// once and their progress endpoints give the quote on the second poll; send-sms with the key
// deducts the credit and writes the logs. Also the pickers' lists (get-members, get-groups).
package portal;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

final class SmsApi {
    private static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Characters the app's counters count twice. */
    private static final String DOUBLE = "[]{}€~^|\\";
    /** Operators by the digit after 923 of a mobile number. */
    private static final String[] OPERATORS = {"jazz", "zong", "warid", "ufone", "telenor", "sco"};

    private SmsApi() {
    }

    static void register(ApiServer s) {
        s.on("single-sms", r -> offer(quote(r, r.fields("to"))));
        s.on("bulk-sms", r -> offer(quote(r, Arrays.asList(r.field("to").trim().split("[,;\\s]+")))));
        s.on("sms-to-contacts", r -> offer(quote(r, r.fields("to"))));
        s.on("file-to-sms", SmsApi::fileToSms);
        s.on("grouped-sms", SmsApi::groupedSms);
        s.on("file-to-sms-progress", SmsApi::progress);
        s.on("group-sms-progress", SmsApi::progress);
        s.on("send-sms", SmsApi::send);
        s.on("get-members", r -> {
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> group : r.store().where("groups", "user_id", r.user().get("id"))) {
                members.addAll(r.store().where("members", "group_id", group.get("id")));
            }
            return Reply.page(r, "data", members, r.field("term"), "name", "phone");
        });
        s.on("get-groups", r -> Reply.page(r, "groups_data", r.store().where("groups", "user_id", r.user().get("id")),
                r.field("term"), "name"));
    }

    /**
     * Parts of a message as the app's counters count them (the characters of DOUBLE count twice):
     * text 1 up to 160, else 153 each; unicode 1 up to 70, else 67 each.
     */
    static int parts(String type, String message) {
        int n = message.length();
        for (char c : message.toCharArray()) {
            n += DOUBLE.indexOf(c) >= 0 ? 1 : 0;
        }
        if (type.equals("text")) {
            return n <= 160 ? 1 : (n + 152) / 153;
        }
        return n <= 70 ? 1 : (n + 66) / 67;
    }

    /**
     * Checks a send and keeps its quote under a new key. Recipients: the numbers from start_limit to
     * end_limit (1-based, when given), less duplicates, invalid and blacklisted numbers. Parts: see
     * parts; a voice message is 1 part (one minute) per recipient. Cost: parts x recipients x the
     * user's sms_rate, or voice_rate for voice, taken from sms or minutes; refused beyond them.
     */
    private static Map<String, Object> quote(Request r, List<String> numbers) {
        Map<String, Object> user = r.user();
        Store store = r.store();
        String type = r.field("type");
        boolean voice = type.equals("voice");
        String from = r.field("from").trim();
        String message = r.field("message");
        Map<String, Object> route = null;
        for (Map<String, Object> mask : store.where("masks", "user_id", user.get("id"))) {
            if (Store.same(mask.get("approve"), 1) && from.equals(mask.get("name"))) {
                route = mask;
            }
        }
        if (!type.equals("text") && !type.equals("unicode") && !voice) {
            throw Reply.stop(Reply.error("Please select the message type"));
        } else if (from.isEmpty() || (route == null && !Store.same(user.get("open_masking"), 1))) {
            throw Reply.stop(Reply.error("Please select one of your masks as the sender"));
        }
        String path = "";
        if (voice) {
            Map<String, Object> row = store.find("voices", r.field("voice_id"));
            if (!Store.same(user.get("voice_message"), 1)) {
                throw Reply.stop(Reply.error("You are not allowed to send voice messages"));
            } else if (row == null || !Store.same(row.get("user_id"), user.get("id")) || !Store.same(row.get("approve"), 1)) {
                throw Reply.stop(Reply.error("Please select one of your approved voices"));
            }
            message = String.valueOf(row.get("title"));
            path = String.valueOf(row.get("path"));
            route = row;
        } else if (message.isBlank()) {
            throw Reply.stop(Reply.error("The message field is required."));
        }
        for (Map<String, Object> bad : store.where("badwords", "user_id", user.get("id"))) {
            String word = String.valueOf(bad.get("word"));
            if (!voice && Pattern.compile("(?iU)(?<!\\w)" + Pattern.quote(word) + "(?!\\w)").matcher(message).find()) {
                throw Reply.stop(Reply.error("The message contains the blocked word \"" + word + "\""));
            }
        }
        LocalDateTime at = LocalDateTime.now();
        try {
            at = r.field("date_time").isEmpty() ? at : LocalDateTime.parse(r.field("date_time"), SCHEDULE);
        } catch (DateTimeParseException e) {
            throw Reply.stop(Reply.error("The date and time must read dd-MM-yyyy HH:mm:ss"));
        }
        int start = r.num("start_limit", 1);
        int end = r.num("end_limit", numbers.size());
        if (start < 1 || end < start) {
            throw Reply.stop(Reply.error("The start limit must be 1 or more and not above the end limit"));
        }
        Set<String> blacklist = new LinkedHashSet<>();
        for (Map<String, Object> row : store.where("blacklist_numbers", "user_id", user.get("id"))) {
            blacklist.add(String.valueOf(row.get("phone")).replaceAll("\\D", ""));
        }
        Set<String> to = new LinkedHashSet<>();
        for (String number : numbers.subList(Math.min(start - 1, numbers.size()), Math.min(end, numbers.size()))) {
            String phone = number.replaceAll("[\\s()-]", "");
            if (phone.matches("\\+?\\d{10,15}") && !blacklist.contains(phone.replace("+", ""))) {
                to.add(phone.replace("+", ""));
            }
        }
        if (to.isEmpty()) {
            throw Reply.stop(Reply.error("There is no valid number to send to"));
        }
        int parts = voice ? 1 : parts(type, message);
        double cost = parts * to.size() * Store.num(user.get(voice ? "voice_rate" : "sms_rate"));
        double left = Store.num(user.get(voice ? "minutes" : "sms")) - cost;
        if (left < 0) {
            throw Reply.stop(Reply.error("Insufficient balance: this send costs " + amount(cost)
                    + ", your balance is " + user.get(voice ? "minutes" : "sms")));
        }
        Map<String, Object> quote = new LinkedHashMap<>();
        quote.put("key", UUID.randomUUID().toString().replace("-", ""));
        quote.put("user_id", user.get("id"));
        quote.put("to", new ArrayList<>(to));
        quote.put("type", type);
        quote.put("message", message);
        quote.put("from", from);
        quote.put("path", path);
        quote.put("route", route == null ? null : route.get("info"));
        quote.put("parts", (long) parts);
        quote.put("cost", amount(cost));
        quote.put("left", amount(left));
        quote.put("at", at.format(STAMP));
        quote.put("polls", 2L);
        return store.insert("quotes", quote);
    }

    /** The quote as the app reads it (CoastResponse, FileUploadResponse). */
    private static Map<String, Object> offer(Map<String, Object> quote) {
        Map<String, Object> reply = Reply.ok();
        reply.put("recipient", ((List<?>) quote.get("to")).size());
        reply.put("message_count", quote.get("parts"));
        reply.put("cost", quote.get("cost"));
        reply.put("left", quote.get("left"));
        reply.put("key", quote.get("key"));
        return reply;
    }

    /** A send whose quote the progress endpoint gives on the second poll; the reply has the key. */
    private static Map<String, Object> processing(Map<String, Object> quote, String message) {
        quote.put("polls", 0L);
        Map<String, Object> reply = Reply.ok(message);
        reply.put("key", quote.get("key"));
        return reply;
    }

    /**
     * Numbers from the first cell of each row of an uploaded file (to) or a saved one (existing_file);
     * an uploaded file is kept among the user's saved files.
     */
    private static Object fileToSms(Request r) {
        Map<String, Object> user = r.user();
        String path = r.field("to");
        if (r.has("existing_file")) {
            Map<String, Object> file = r.store().find("file_to_sms_files", r.field("existing_file"));
            if (file == null || !Store.same(file.get("user_id"), user.get("id"))) {
                return Reply.error("Please select one of your files");
            }
            path = "imports/" + file.get("filename");
        } else if (path.startsWith("imports/") && r.store().files().containsKey(path)
                && r.store().where("file_to_sms_files", "filename", path.substring("imports/".length())).isEmpty()) {
            Map<String, Object> file = new LinkedHashMap<>();
            String name = path.substring(path.indexOf('_') + 1);
            file.put("user_id", user.get("id"));
            file.put("name", name);
            file.put("filename", path.substring("imports/".length()));
            file.put("original_name", name);
            file.put("size", Math.max(1, r.store().files().get(path).length / 1024) + " KB");
            file.put("description", null);
            r.store().insert("file_to_sms_files", file);
        }
        List<String> numbers = new ArrayList<>();
        for (List<String> row : Files.rows(r.store(), path)) {
            numbers.add(row.get(0));
        }
        return processing(quote(r, numbers), "The file is being processed");
    }

    /** The members of the user's groups whose ids are sent as to. */
    private static Object groupedSms(Request r) {
        Map<String, Object> user = r.user();
        List<String> numbers = new ArrayList<>();
        for (String id : r.fields("to")) {
            Map<String, Object> group = r.store().find("groups", id);
            if (group != null && Store.same(group.get("user_id"), user.get("id"))) {
                for (Map<String, Object> member : r.store().where("members", "group_id", group.get("id"))) {
                    numbers.add(String.valueOf(member.get("phone")));
                }
            }
        }
        return processing(quote(r, numbers), "The groups are being processed");
    }

    /** The user's pending quote of the request's key, or null. */
    private static Map<String, Object> pending(Request r) {
        for (Map<String, Object> quote : r.store().where("quotes", "key", r.field("key"))) {
            if (Store.same(quote.get("user_id"), r.user().get("id"))) {
                return quote;
            }
        }
        return null;
    }

    /** Progress (traffic and price so far): half of the recipients on the first poll, then ignore 0 and the quote. */
    private static Object progress(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> quote = pending(r);
        if (quote == null) {
            return Reply.error("Nothing is being processed under this key");
        }
        long polls = (long) Store.num(quote.get("polls")) + 1;
        quote.put("polls", polls);
        long traffic = ((List<?>) quote.get("to")).size() / (polls < 2 ? 2 : 1);
        Map<String, Object> reply = polls < 2 ? Reply.ok("Processing") : offer(quote);
        reply.put("ignore", polls < 2 ? 1 : 0);
        reply.put("traffic", traffic);
        reply.put("price", amount(traffic * Store.num(quote.get("cost")) / ((List<?>) quote.get("to")).size()));
        reply.put("credit_type", user.get("sms_credit_type"));
        return reply;
    }

    /** Confirms a quote: deducts its cost, writes one log per recipient and a credit log, forgets the key. */
    @SuppressWarnings("unchecked")
    private static Object send(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> quote = pending(r);
        if (quote == null || Store.num(quote.get("polls")) < 2) {
            return Reply.error("This quote is not ready or has expired, please send again");
        }
        boolean voice = quote.get("type").equals("voice");
        String balance = voice ? "minutes" : "sms";
        double cost = Store.num(quote.get("cost"));
        if (Store.num(user.get(balance)) < cost) {
            return Reply.error("Insufficient balance: this send costs " + quote.get("cost") + ", your balance is " + user.get(balance));
        }
        user.put(balance, amount(Store.num(user.get(balance)) - cost));
        String now = LocalDateTime.now().format(STAMP);
        boolean later = String.valueOf(quote.get("at")).compareTo(now) > 0;
        List<String> to = (List<String>) quote.get("to");
        Map<String, Object> servers = quote.get("route") == null ? Map.of()
                : (Map<String, Object>) ApiServer.GSON.fromJson(String.valueOf(quote.get("route")), Map.class).getOrDefault("server", Map.of());
        for (String number : to) {
            String operator = number.matches("923[0-5]\\d{8}") ? OPERATORS[number.charAt(3) - '0'] : "other";
            Map<String, Object> server = r.store().where("servers", "server_id", servers.get(operator)).stream().findFirst().orElse(Map.of());
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("user_id", user.get("id"));
            log.put("username", user.get("username"));
            log.put("status", later ? 0L : 1L);
            log.put("to", number);
            log.put("from", quote.get("from"));
            log.put("operator", operator);
            log.put("channel", server.getOrDefault("server_name", ""));
            log.put("type", quote.get("type"));
            log.put("message", quote.get("message"));
            log.put("length", quote.get("parts"));
            log.put("price", amount(cost / to.size()));
            log.put("messageid", quote.get("key"));
            log.put("created_at", quote.get("at"));
            log.put("show_number", quote.get("from"));
            log.put("path", quote.get("path"));
            r.store().insert("logs", log);
        }
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("user_id", user.get("id"));
        credit.put("username", user.get("username"));
        credit.put("sms", voice ? 0L : quote.get("cost"));
        credit.put("minutes", voice ? quote.get("cost") : 0L);
        credit.put("type", voice ? "voice sent" : "sms sent");
        credit.put("created_at", now);
        r.store().insert("credit_logs", credit);
        r.store().delete("quotes", quote.get("id"));
        return Reply.ok(later ? "SMS scheduled successfully" : "SMS sent successfully");
    }

    /** A whole amount as a long, else rounded to two decimals. */
    private static Number amount(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == Math.rint(rounded) ? (Number) (long) rounded : (Number) rounded;
    }
}
