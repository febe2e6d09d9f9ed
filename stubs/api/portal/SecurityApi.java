// Stand-in for the portal's web API: the security lists. Bad words (bad-words, add-bad-words, edit-bad-word,
// remove-bad-words) and blacklisted numbers (blacklist-numbers, add-blacklist-numbers,
// edit-blacklist-number, remove-blacklist-number), typed or imported from an uploaded file. The sends
// refuse a message holding one of the bad words and leave out the blacklisted numbers.
package portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SecurityApi {
    /** One of the two lists: its table, the key of its entries, their name. */
    private record Kind(String table, String key, String name) {
        /** An entry as stored: a word trimmed, a number without spaces and dashes; null when invalid. */
        String clean(String entry) {
            String value = key.equals("phone") ? entry.replaceAll("[\\s-]", "") : entry.trim();
            return key.equals("phone") && !value.matches("\\+?\\d{7,15}") ? null : value;
        }

        boolean same(Object a, String b) {
            return key.equals("phone") ? b.equals(a) : b.equalsIgnoreCase(String.valueOf(a));
        }
    }

    private static final Kind WORDS = new Kind("badwords", "word", "bad word");
    private static final Kind NUMBERS = new Kind("blacklist_numbers", "phone", "number");

    private SecurityApi() {
    }

    static void register(ApiServer s) {
        s.on("bad-words", r -> Reply.page(r, "badwords", ExtrasApi.mine(r, "badwords"), r.field("search_keyword"), "word"));
        s.on("add-bad-words", r -> add(r, WORDS));
        s.on("edit-bad-word", r -> edit(r, WORDS, "bad_word_id"));
        s.on("remove-bad-words", r -> remove(r, WORDS, "bad_word_id"));
        s.on("blacklist-numbers", r -> Reply.page(r, "blacklist_numbers", ExtrasApi.mine(r, "blacklist_numbers"),
                r.field("search_keyword"), "phone"));
        s.on("add-blacklist-numbers", r -> add(r, NUMBERS));
        s.on("edit-blacklist-number", r -> edit(r, NUMBERS, "blacklist_number_id"));
        s.on("remove-blacklist-number", r -> remove(r, NUMBERS, "blacklist_number_id"));
    }

    /**
     * The typed entries (split at commas and line breaks) and every cell of the uploaded file
     * file_name go into the user's list; entries it holds already are skipped, an invalid one
     * refuses the request.
     */
    private static Object add(Request r, Kind kind) {
        Map<String, Object> me = r.user();
        List<String> entries = new ArrayList<>(Arrays.asList(r.field(kind.key).split("[,\\r\\n]+")));
        if (!r.field("file_name").isEmpty()) {
            for (List<String> row : Files.rows(r.store(), r.field("file_name"))) {
                entries.addAll(row);
            }
        }
        List<String> invalid = new ArrayList<>();
        List<String> added = new ArrayList<>();
        List<Map<String, Object>> list = r.store().where(kind.table, "user_id", me.get("id"));
        for (String entry : entries) {
            String value = entry.isBlank() ? "" : kind.clean(entry);
            if (value == null) {
                invalid.add(entry.trim());
            } else if (!value.isEmpty() && list.stream().noneMatch(row -> kind.same(row.get(kind.key), value))
                    && added.stream().noneMatch(other -> kind.same(other, value))) {
                added.add(value);
            }
        }
        if (!invalid.isEmpty()) {
            return Reply.error("These are not valid numbers: " + String.join(", ", invalid));
        }
        if (added.isEmpty()) {
            return Reply.error(entries.stream().allMatch(String::isBlank)
                    ? "The " + kind.key + " field is required." : "These " + kind.name + "s are in the list already.");
        }
        for (String value : added) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", me.get("id"));
            row.put(kind.key, value);
            r.store().insert(kind.table, row);
        }
        return Reply.ok(added.size() + " " + kind.name + (added.size() == 1 ? "" : "s") + " added successfully");
    }

    private static Object edit(Request r, Kind kind, String idField) {
        Map<String, Object> row = ExtrasApi.own(r, kind.table, idField);
        String value = kind.clean(r.field(kind.key));
        if (value == null || value.isEmpty()) {
            return Reply.error(value == null ? "This is not a valid number: " + r.field(kind.key).trim()
                    : "The " + kind.key + " field is required.");
        }
        for (Map<String, Object> other : r.store().where(kind.table, "user_id", row.get("user_id"))) {
            if (other != row && kind.same(other.get(kind.key), value)) {
                return Reply.error("The " + kind.name + " is in the list already.");
            }
        }
        row.put(kind.key, value);
        return Reply.ok("The " + kind.name + " is updated successfully");
    }

    private static Object remove(Request r, Kind kind, String idField) {
        r.store().delete(kind.table, ExtrasApi.own(r, kind.table, idField).get("id"));
        return Reply.ok("The " + kind.name + " is removed successfully");
    }
}
