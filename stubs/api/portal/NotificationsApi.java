// Stand-in for the portal's web API: the signed-in user's notifications (view-all-notifications,
// remove-notifications) and download section (download-section, remove-download), newest first.
package portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class NotificationsApi {
    private NotificationsApi() {
    }

    static void register(ApiServer s) {
        s.on("view-all-notifications", NotificationsApi::notifications);
        s.on("remove-notifications", NotificationsApi::removeNotifications);
        s.on("download-section", r -> Reply.page(r, "downloads", newest(r, "downloads"),
                r.field("filter_by_status"), "details", "file_path"));
        s.on("remove-download", NotificationsApi::removeDownload);
    }

    /** The user's rows of the table, newest first. */
    private static List<Map<String, Object>> newest(Request r, String table) {
        List<Map<String, Object>> rows = r.store().where(table, "user_id", r.user().get("id"));
        rows.sort(Comparator.comparing((Map<String, Object> row) -> String.valueOf(row.get("created_at")))
                .thenComparing(row -> Store.num(row.get("id"))).reversed());
        return rows;
    }

    /** A page of the user's notifications (search_keyword, skip, limit); the page is then read. */
    @SuppressWarnings("unchecked")
    private static Object notifications(Request r) {
        Map<String, Object> reply = Reply.page(r, "notifications", newest(r, "notifications"),
                r.field("search_keyword"), "data");
        for (Map<String, Object> n : (List<Map<String, Object>>) reply.get("notifications")) {
            if (n.get("read_at") == null) {
                n.put("read_at", AccountsApi.now());
            }
        }
        return reply;
    }

    /** notification_id: one id or several joined by commas, each of the user's own notifications. */
    private static Object removeNotifications(Request r) {
        Object userId = r.user().get("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : r.field("notification_id").split(",")) {
            Map<String, Object> n = r.store().find("notifications", id.trim());
            if (n == null || !Store.same(n.get("user_id"), userId)) {
                return Reply.error("Notification " + id.trim() + " not found");
            }
            rows.add(n);
        }
        r.store().table("notifications").removeAll(rows);
        return Reply.ok(rows.size() == 1 ? "Notification removed successfully" : "Notifications removed successfully");
    }

    /** Removes one of the user's downloads and its file; only an admin may. */
    private static Object removeDownload(Request r) {
        Map<String, Object> user = r.user();
        Map<String, Object> download = r.store().find("downloads", r.field("id"));
        if (!Store.same(user.get("is_admin"), 1)) {
            return Reply.error("Only an admin can remove downloads");
        }
        if (download == null || !Store.same(download.get("user_id"), user.get("id"))) {
            return Reply.error("Download not found");
        }
        String path = String.valueOf(download.get("file_path"));
        r.store().files().remove("exports/" + path.substring(path.lastIndexOf('/') + 1));
        r.store().delete("downloads", download.get("id"));
        return Reply.ok("Download removed successfully");
    }
}
