// Stand-in for the portal's web API: the extras. Special numbers (special-numbers, add-special-number,
// edit-special-number, remove-special-number) and, for admins, the traffic of each sender counted from
// the logs (traffic-filter), the masks' status and servers (update-mask-data) and a sender's export
// (export-filtered-data).
package portal;

import com.google.gson.JsonParseException;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ExtrasApi {
    /** The operators in the order of the app's spinners and of update-mask-data's server ids. */
    private static final List<String> OPERATORS = List.of("jazz", "zong", "warid", "ufone", "telenor", "sco");
    /** A mask's approve value for each status name. */
    private static final Map<String, Integer> STATUSES = Map.of("pending", 0, "approved", 1, "rejected", 2);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    private ExtrasApi() {
    }

    static void register(ApiServer s) {
        s.on("special-numbers", r -> Reply.page(r, "numbers", mine(r, "special_numbers"), r.field("search_keyword"),
                "to", "username", "server", "comment"));
        s.on("add-special-number", r -> saveNumber(r, null));
        s.on("edit-special-number", r -> saveNumber(r, own(r, "special_numbers", "id")));
        s.on("remove-special-number", r -> {
            r.store().delete("special_numbers", own(r, "special_numbers", "id").get("id"));
            return Reply.ok("Special number removed successfully");
        });
        s.on("traffic-filter", ExtrasApi::trafficFilter);
        s.on("update-mask-data", ExtrasApi::updateMasks);
        s.on("export-filtered-data", ExtrasApi::export);
    }

    /** The rows of the table the user may see: all of them for an admin, else the user's own. */
    static List<Map<String, Object>> mine(Request r, String table) {
        Map<String, Object> me = r.user();
        return admin(me) ? new ArrayList<>(r.store().table(table)) : r.store().where(table, "user_id", me.get("id"));
    }

    /** The row whose id the field names, if the user may change it; else the request ends with an error. */
    static Map<String, Object> own(Request r, String table, String idField) {
        Map<String, Object> me = r.user();
        Map<String, Object> row = r.store().find(table, r.field(idField));
        if (row == null || !(admin(me) || Store.same(row.get("user_id"), me.get("id")))) {
            throw Reply.stop(Reply.error("Record not found"));
        }
        return row;
    }

    private static boolean admin(Map<String, Object> user) {
        return Store.same(user.get("is_admin"), 1);
    }

    /**
     * add-special-number (row null) and edit-special-number. An admin's form names the user, operator,
     * server, rate and comment, and its number is approved; a user sends only the number ("to"), which
     * is theirs and waits for approval.
     */
    private static Object saveNumber(Request r, Map<String, Object> row) {
        Map<String, Object> me = r.user();
        boolean form = admin(me) && r.has("user_id");
        String to = r.field("to").replaceAll("[\\s-]", "");
        List<String> errors = new ArrayList<>();
        if (!to.matches("\\+?\\d{10,15}")) {
            errors.add("The to must be a valid phone number.");
        }
        Map<String, Object> owner = row == null ? me : r.store().find("users", row.get("user_id"));
        List<Map<String, Object>> servers = r.store().where("servers", "server_id", r.field("server_id"));
        if (form) {
            owner = r.store().find("users", r.field("user_id"));
            if (owner == null) {
                errors.add("The selected user is invalid.");
            }
            if (!OPERATORS.contains(r.field("operator"))) {
                errors.add("The selected operator is invalid.");
            }
            if (servers.isEmpty()) {
                errors.add("The selected server is invalid.");
            }
            if (!r.field("rate").trim().matches("\\d+(\\.\\d+)?")) {
                errors.add("The rate must be a number.");
            }
        }
        for (Map<String, Object> other : r.store().where("special_numbers", "to", to)) {
            if (other != row && owner != null && Store.same(other.get("user_id"), owner.get("id"))) {
                errors.add("The number has already been added.");
            }
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        boolean added = row == null;
        if (added) {
            row = new LinkedHashMap<>();
            row.put("user_id", me.get("id"));
            row.put("username", me.get("username"));
            row.put("operator", "");
            row.put("server_id", 0L);
            row.put("server", "");
            row.put("rate", "");
            row.put("comment", "");
            row.put("approve", 0L);
        }
        row.put("to", to);
        if (form) {
            row.put("user_id", owner.get("id"));
            row.put("username", owner.get("username"));
            row.put("operator", r.field("operator"));
            row.put("server_id", servers.get(0).get("server_id"));
            row.put("server", servers.get(0).get("server_name"));
            row.put("rate", r.field("rate").trim());
            row.put("comment", r.field("comment").trim());
            row.put("approve", 1L);
        }
        if (added) {
            r.store().insert("special_numbers", row);
        }
        return Reply.ok(added ? "Special number added successfully" : "Special number updated successfully");
    }

    private static void adminOnly(Request r) {
        if (!admin(r.user())) {
            throw Reply.stop(Reply.error("Only an admin can see and change the traffic filters"));
        }
    }

    /**
     * The senders with their number of logs that pass the filters (daterange, operator, mask_type,
     * server_id), most first, those whose name holds search_keywords, the first top_masks of them.
     * details is the filter itself, which export-filtered-data gets back.
     */
    private static Object trafficFilter(Request r) {
        adminOnly(r);
        Map<String, Object> filter = new LinkedHashMap<>();
        for (String key : new String[]{"daterange", "mask_type", "operator", "server_id", "top_masks"}) {
            filter.put(key, r.field(key).trim());
        }
        Map<String, Long> counts = new LinkedHashMap<>();
        String term = r.field("search_keywords").trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> log : logs(r.store(), filter)) {
            String from = String.valueOf(log.get("from"));
            if (from.toLowerCase(Locale.ROOT).contains(term)) {
                counts.merge(from, 1L, Long::sum);
            }
        }
        List<Map<String, Object>> senders = new ArrayList<>();
        counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).forEach(e -> {
            Map<String, Object> sender = new LinkedHashMap<>();
            sender.put("from", e.getKey());
            sender.put("count", e.getValue());
            senders.add(sender);
        });
        int top = r.num("top_masks", 0);
        List<Map<String, Object>> shown = top > 0 && top < senders.size() ? senders.subList(0, top) : senders;
        Map<String, Object> reply = Reply.ok();
        reply.put("traffic_filter", new ArrayList<>(shown));
        reply.put("total", senders.size());
        reply.put("showing", shown.size());
        reply.put("skip", shown.size());
        reply.put("details", ApiServer.GSON.toJson(filter));
        return reply;
    }

    /** The logs that pass the filter; "" (and "all", "0") leaves a filter out. */
    private static List<Map<String, Object>> logs(Store store, Map<String, Object> filter) {
        String range = String.valueOf(filter.get("daterange"));
        String status = String.valueOf(filter.get("mask_type"));
        String operator = String.valueOf(filter.get("operator"));
        String serverId = String.valueOf(filter.get("server_id"));
        LocalDate from = LocalDate.MIN;
        LocalDate to = LocalDate.MAX;
        if (!range.isEmpty()) {
            String[] ends = range.split(" - ");
            try {
                from = LocalDate.parse(ends[0].trim(), DAY);
                to = LocalDate.parse(ends[ends.length - 1].trim(), DAY);
            } catch (DateTimeParseException e) {
                throw Reply.stop(Reply.error("The daterange must read yyyy-mm-dd - yyyy-mm-dd."));
            }
        }
        String server = null;
        if (!serverId.isEmpty() && !serverId.equals("0")) {
            List<Map<String, Object>> servers = store.where("servers", "server_id", serverId);
            server = servers.isEmpty() ? "" : String.valueOf(servers.get(0).get("server_name"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> log : store.table("logs")) {
            LocalDate day = LocalDate.parse(String.valueOf(log.get("created_at")).substring(0, 10));
            boolean pass = !day.isBefore(from) && !day.isAfter(to)
                    && (operator.isEmpty() || operator.equals("all") || operator.equalsIgnoreCase(String.valueOf(log.get("operator"))))
                    && (server == null || server.equals(log.get("channel")));
            if (pass && !status.isEmpty() && !status.equals("all")) {
                pass = !store.where("masks", "name", log.get("from")).stream()
                        .filter(mask -> Store.same(mask.get("approve"), STATUSES.get(status))).toList().isEmpty();
            }
            if (pass) {
                rows.add(log);
            }
        }
        return rows;
    }

    /**
     * The masks named in masks (names joined by commas) get the status (all leaves it) and, per
     * operator, the server of server_id ("jazz, zong, warid, ufone, telenor, sco" ids; 0 leaves it).
     */
    private static Object updateMasks(Request r) {
        adminOnly(r);
        List<String> errors = new ArrayList<>();
        String status = r.field("status");
        if (!status.equals("all") && !STATUSES.containsKey(status)) {
            errors.add("The selected status is invalid.");
        }
        String[] ids = r.field("server_id").split(",", -1);
        if (ids.length != OPERATORS.size()) {
            errors.add("A server is needed for each of the six operators.");
        }
        for (String id : ids) {
            if (!id.trim().equals("0") && r.store().where("servers", "server_id", id.trim()).isEmpty()) {
                errors.add("The selected server " + id.trim() + " is invalid.");
            }
        }
        List<Map<String, Object>> masks = new ArrayList<>();
        for (String name : r.field("masks").split(",")) {
            List<Map<String, Object>> named = r.store().where("masks", "name", name.trim());
            if (named.isEmpty()) {
                errors.add("The mask " + name.trim() + " was not found.");
            }
            masks.addAll(named);
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        for (Map<String, Object> mask : masks) {
            if (!status.equals("all")) {
                mask.put("approve", (long) STATUSES.get(status));
            }
            Object old = mask.get("info") == null ? null : ApiServer.GSON.fromJson(String.valueOf(mask.get("info")), Map.class);
            Map<String, Object> info = new LinkedHashMap<>();
            if (old != null) {
                info.putAll((Map<String, Object>) old);
            }
            Map<String, Object> servers = new LinkedHashMap<>();
            if (info.get("server") != null) {
                servers.putAll((Map<String, Object>) info.get("server"));
            }
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].trim().equals("0")) {
                    servers.put(OPERATORS.get(i), Long.parseLong(ids[i].trim()));
                }
            }
            info.put("server", servers);
            mask.put("info", ApiServer.GSON.toJson(info));
        }
        return Reply.ok("Mask data updated successfully");
    }

    /**
     * filtered_data is count!!!from!!!details (the traffic-filter reply's details): the sender's logs
     * that pass that filter go into a csv file listed in the download section.
     */
    private static Object export(Request r) {
        adminOnly(r);
        String[] parts = r.field("filtered_data").split("!!!", 3);
        Map<String, Object> filter = null;
        try {
            filter = parts.length < 3 ? null : ApiServer.GSON.fromJson(parts[2], Map.class);
        } catch (JsonParseException e) {
            // answered below
        }
        if (filter == null) {
            return Reply.error("The filtered data is invalid.");
        }
        List<List<Object>> rows = new ArrayList<>();
        for (Map<String, Object> log : logs(r.store(), filter)) {
            if (parts[1].equals(log.get("from"))) {
                rows.add(List.of(log.get("to"), log.get("from"), log.get("operator"), log.get("channel"),
                        log.get("status"), log.get("message"), log.get("created_at")));
            }
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("Download Type", "masks_filter");
        details.put("Title", "Traffic of " + parts[1]);
        details.put("Date Range", filter.get("daterange"));
        details.put("Mask Type", filter.get("mask_type"));
        details.put("No. Of Records", rows.size());
        details.put("Server ID", filter.get("server_id"));
        Files.export(r, "csv", details, List.of("to", "from", "operator", "channel", "status", "message", "created_at"), rows);
        return Reply.ok("The traffic of " + parts[1] + " is exported to the download section");
    }
}
