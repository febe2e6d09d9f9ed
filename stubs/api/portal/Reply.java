// Stand-in for the portal's web API: the reply envelopes every endpoint shares
// ({"status":1,"message":[...]}, negative statuses for errors, -402 for an unknown session) and
// the paging of lists.
package portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Reply {
    /** Ends an endpoint early with a reply, e.g. throw Reply.stop(Reply.error("...")). */
    public static final class Stop extends RuntimeException {
        final Object reply;

        Stop(Object reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private Reply() {
    }

    public static Map<String, Object> status(int status, String... message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", new ArrayList<>(Arrays.asList(message)));
        return reply;
    }

    public static Map<String, Object> ok(String... message) {
        return status(1, message);
    }

    public static Map<String, Object> error(String... message) {
        return status(-1, message);
    }

    public static Map<String, Object> expired() {
        return status(-402, "Session expired, please sign in again");
    }

    public static Stop stop(Map<String, Object> reply) {
        return new Stop(reply);
    }

    /** A copy of the row without the keys. */
    public static Map<String, Object> copy(Map<String, Object> row, String... drop) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        for (String key : drop) {
            copy.remove(key);
        }
        return copy;
    }

    /**
     * Status 1 with the page of rows under key: rows whose fields contain the keyword (ignoring
     * case; all rows when it is empty), from the request's skip, at most its limit (all when
     * absent). skip is the next page's offset and showing the rows shown so far (both skip + page
     * size, as the listings keep them), total the number of matches.
     */
    public static Map<String, Object> page(Request r, String key, List<Map<String, Object>> rows,
                                           String keyword, String... fields) {
        String term = keyword.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean match = term.isEmpty();
            for (int i = 0; i < fields.length && !match; i++) {
                Object value = row.get(fields[i]);
                match = value != null && value.toString().toLowerCase(Locale.ROOT).contains(term);
            }
            if (match) {
                matches.add(row);
            }
        }
        int from = Math.min(Math.max(r.num("skip", 0), 0), matches.size());
        int limit = r.num("limit", 0);
        int to = limit > 0 ? Math.min(from + limit, matches.size()) : matches.size();
        Map<String, Object> reply = ok();
        reply.put(key, new ArrayList<>(matches.subList(from, to)));
        reply.put("skip", to);
        reply.put("showing", to);
        reply.put("total", matches.size());
        return reply;
    }
}
