// Stand-in for the portal's web API: the reports (logs: SMS, voice and credit logs; statistics;
// export-sms-logs), computed from what the sends and credit changes recorded in "logs" and
// "credit_logs".
package portal;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class ReportsApi {
    private static final List<String> STATUSES = List.of("pending", "sent", "rejected");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("u-M-d");

    private ReportsApi() {
    }

    static void register(ApiServer s) {
        s.on("logs", ReportsApi::logs);
        s.on("statistics", ReportsApi::statistics);
        s.on("export-sms-logs", ReportsApi::export);
    }

    /**
     * Credit logs (get_data "credit": searched with search) or the text or voice logs
     * (filter_by_message_type) that the filters keep, newest first, paged by skip and limit.
     */
    private static Object logs(Request r) {
        if (r.field("get_data").equals("credit")) {
            return Reply.page(r, "logs", rows(r, "credit_logs", r.field("filter_by_account_type")),
                    r.field("search"), "username", "type", "created_at");
        }
        return Reply.page(r, "logs", sends(r, r.field("filter_by_message_type").equals("voice"),
                r.field("filter_by_account_type"), r.field("filter_by_daterange"), r.field("filter_by_mask")), "");
    }

    /**
     * Counts the sends of the type (sms or voice) in daterange for stats (my or user): total,
     * delivered (sent) and failed (rejected), one row per day (filters "1", total traffic), per mask
     * ("2", mask-wise) or per mask and day ("3", individual mask).
     */
    private static Object statistics(Request r) {
        r.user();
        List<String> missing = new ArrayList<>();
        for (String name : new String[]{"daterange", "type", "stats", "filters"}) {
            if (r.field(name).isBlank()) {
                missing.add("The " + name + " field is required.");
            }
        }
        if (!r.field("filters").isBlank() && !r.field("filters").matches("[123]")) {
            missing.add("The filters field must be 1, 2 or 3.");
        }
        if (!missing.isEmpty()) {
            return Reply.error(missing.toArray(new String[0]));
        }
        Map<String, long[]> counts = new TreeMap<>();
        for (Map<String, Object> row : sends(r, r.field("type").equals("voice"), r.field("stats"), r.field("daterange"), "")) {
            String day = String.valueOf(row.get("created_at")).substring(0, 10);
            String name = r.field("filters").equals("1") ? day : row.get("from") + (r.field("filters").equals("3") ? " " + day : "");
            long[] c = counts.computeIfAbsent(name, k -> new long[3]);
            c[0]++;
            c[1] += Store.same(row.get("status"), 1) ? 1 : 0;
            c[2] += Store.same(row.get("status"), 2) ? 1 : 0;
        }
        List<Map<String, Object>> statistics = new ArrayList<>();
        counts.forEach((name, c) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", name);
            row.put("total", c[0]);
            row.put("delivered", c[1]);
            row.put("failed", c[2]);
            statistics.add(row);
        });
        Map<String, Object> reply = Reply.ok();
        reply.put("statistics", statistics);
        return reply;
    }

    /** Writes the text logs of the account type, daterange and sender (from) as an export_type file. */
    private static Object export(Request r) {
        String accountType = r.field("filter_by_account_type");
        List<List<Object>> lines = new ArrayList<>();
        for (Map<String, Object> row : sends(r, false, accountType, r.field("daterange"), r.field("from"))) {
            lines.add(List.of(row.get("messageid"), row.get("username"), row.get("from"), row.get("to"), row.get("message"),
                    row.get("type"), row.get("length"), row.get("price"), row.get("operator"), row.get("channel"),
                    STATUSES.get((int) Store.num(row.get("status"))), row.get("created_at")));
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("Download Type", "sms");
        details.put("Title", "SMS Logs");
        details.put("Filter", accountType.isEmpty() ? "my" : accountType);
        details.put("Type", r.field("export_type"));
        details.put("Date Range", r.field("daterange"));
        details.put("Total Logs", lines.size());
        Files.export(r, r.field("export_type"), details, List.of("Message ID", "Username", "Sender", "Recipient",
                "Message", "Type", "Length", "Price", "Operator", "Channel", "Status", "Date"), lines);
        return Reply.ok("Exported Successfully!");
    }

    /**
     * The rows of the table for the account type, newest first: "my" (or empty) the user's own,
     * "users" (statistics: "user") other users' and "all" both. Only an admin sees other users' rows;
     * anyone else asking for "users" gets an error, and "all" gives them their own.
     */
    private static List<Map<String, Object>> rows(Request r, String table, String accountType) {
        Map<String, Object> me = r.user();
        boolean admin = Store.same(me.get("is_admin"), 1);
        boolean users = accountType.startsWith("user");
        if (users && !admin) {
            throw Reply.stop(Reply.error("Only an admin can see the logs of other users."));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : r.store().table(table)) {
            boolean mine = Store.same(row.get("user_id"), me.get("id"));
            if (admin && accountType.equals("all") || users != mine) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> row) -> String.valueOf(row.get("created_at"))).reversed());
        return rows;
    }

    /**
     * The text (text or unicode) or voice logs of the account type in the date range
     * ("yyyy-MM-dd - yyyy-MM-dd", ends included, none when empty) whose sender holds the given one
     * and which pass the request's status (pending, sent, rejected; mixed or none: all),
     * filter_by_recepient and filter_by_message_id.
     */
    private static List<Map<String, Object>> sends(Request r, boolean voice, String accountType, String range, String sender) {
        LocalDate from = LocalDate.MIN;
        LocalDate to = LocalDate.MAX;
        if (!range.isBlank()) {
            try {
                String[] ends = range.split(" - ");
                from = LocalDate.parse(ends[0].trim(), DAY);
                to = LocalDate.parse(ends[ends.length - 1].trim(), DAY);
            } catch (DateTimeParseException e) {
                throw Reply.stop(Reply.error("The date range must read yyyy-MM-dd - yyyy-MM-dd."));
            }
        }
        int status = STATUSES.indexOf(r.field("status"));
        String messageId = r.field("filter_by_message_id").trim();
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rows(r, "logs", accountType)) {
            LocalDate day = LocalDate.parse(String.valueOf(row.get("created_at")).substring(0, 10));
            if ("voice".equals(row.get("type")) == voice && !day.isBefore(from) && !day.isAfter(to)
                    && holds(row.get("from"), sender) && holds(row.get("to"), r.field("filter_by_recepient"))
                    && (messageId.isEmpty() || Store.same(row.get("messageid"), messageId))
                    && (status < 0 || Store.same(row.get("status"), status))) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static boolean holds(Object value, String part) {
        return String.valueOf(value).toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }
}
