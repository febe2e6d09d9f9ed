// Stand-in for the portal's web API: groups of members (groups, add-group, get-group, edit-group,
// remove-group) and their members (group-members, add-member, edit-member, remove-member,
// import-members, export-members). A group belongs to its owner; a shared one (shared 1) is also seen
// by the users of its shared_data ([{"access_level","user_id"}], kept in the group row), each at a
// level: 0 none (sees it), 1 read (+ export), 2 write (+ add, import, edit and remove members),
// 3 protected (+ edit the group). Only the owner removes a group. total_members follows "members".
package portal;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handlers that act on one group go through group(), which looks up the row, works out the
 * caller's level with level() and stops the request unless that level reaches the handler's
 * minimum; groups() instead keeps every row where level() is not negative. Replies show a group
 * through view(), which drops shared_data and notify and adds flags for what the caller may do.
 * Both add-group and edit-group pass through fill(), which gathers every form error before writing
 * and notifies only users not already in the group's shares. The member handlers check each name
 * and phone with problem(), which needs a name, a phone of 10 to 15 digits and no other member of
 * the group with that phone, and they reset total_members after adding, removing or importing.
 * remove-group checks every id before it deletes any, and it also deletes the members of each
 * group it removes.
 */
final class GroupsApi {
    private static final int OWNER = 4;

    private GroupsApi() {
    }

    static void register(ApiServer s) {
        s.on("groups", GroupsApi::groups);
        s.on("add-group", GroupsApi::addGroup);
        s.on("get-group", GroupsApi::getGroup);
        s.on("edit-group", GroupsApi::editGroup);
        s.on("remove-group", GroupsApi::removeGroup);
        s.on("group-members", GroupsApi::groupMembers);
        s.on("add-member", GroupsApi::addMember);
        s.on("edit-member", GroupsApi::editMember);
        s.on("remove-member", GroupsApi::removeMember);
        s.on("import-members", GroupsApi::importMembers);
        s.on("export-members", GroupsApi::exportMembers);
    }

    /** The user's level in the group: OWNER, 0-3 when shared with the user, -1 when not seen. */
    static int level(Map<String, Object> group, Map<String, Object> user) {
        if (Store.same(group.get("user_id"), user.get("id"))) {
            return OWNER;
        }
        for (Map<String, Object> share : shares(group)) {
            if (Store.same(share.get("user_id"), user.get("id"))) {
                return (int) Store.num(share.get("access_level"));
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> shares(Map<String, Object> group) {
        Object shares = group.get("shared_data");
        return shares instanceof List ? (List<Map<String, Object>>) shares : List.of();
    }

    /** The group of the id that the user sees at the level or above; else the request stops with an error. */
    private static Map<String, Object> group(Request r, Object id, int atLeast, String deed) {
        Map<String, Object> group = r.store().find("groups", id);
        int level = group == null ? -1 : level(group, r.user());
        if (level < 0) {
            throw Reply.stop(Reply.error("Group not found"));
        }
        if (level < atLeast) {
            throw Reply.stop(Reply.error("You are not allowed to " + deed + " this group"));
        }
        return group;
    }

    /** The group as the user sees it: without its sharing rows, with what the user may do. */
    private static Map<String, Object> view(Map<String, Object> group, Map<String, Object> user) {
        int level = level(group, user);
        Map<String, Object> view = Reply.copy(group, "shared_data", "notify");
        view.put("add_member", level >= 2);
        view.put("import_member", level >= 2);
        view.put("export_member", level >= 1);
        view.put("edit", level >= 3);
        view.put("remove", level == OWNER);
        return view;
    }

    private static void recount(Store store, Map<String, Object> group) {
        group.put("total_members", (long) store.where("members", "group_id", group.get("id")).size());
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Object groups(Request r) {
        Map<String, Object> user = r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> group : r.store().table("groups")) {
            if (level(group, user) >= 0) {
                rows.add(view(group, user));
            }
        }
        return Reply.page(r, "groups", rows, r.field("search_keyword"), "name");
    }

    /**
     * Checks and stores the form of add-group and edit-group (name, group_type 0 private / 1 shared,
     * access_level, shared_data, notify) in the group row. Users newly shared with get a notification.
     */
    private static void fill(Request r, Map<String, Object> group) {
        Store store = r.store();
        String name = r.field("name").trim();
        boolean shared = "1".equals(r.field("group_type"));
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) {
            errors.add("The name field is required.");
        }
        for (Map<String, Object> other : store.where("groups", "user_id", group.get("user_id"))) {
            if (other != group && name.equalsIgnoreCase(String.valueOf(other.get("name")))) {
                errors.add("A group named " + name + " already exists.");
            }
        }
        List<Map<String, Object>> shares = new ArrayList<>();
        if (shared && r.field("shared_data").isBlank()) {
            // an edit that sends no users keeps the group's
            shares.addAll(shares(group));
        } else if (shared) {
            List<?> sent;
            try {
                sent = ApiServer.GSON.fromJson(r.field("shared_data"), List.class);
            } catch (RuntimeException e) {
                sent = null;
            }
            for (Object entry : sent == null ? List.of() : sent) {
                Map<?, ?> share = entry instanceof Map ? (Map<?, ?>) entry : Map.of();
                Map<String, Object> user = store.find("users", share.get("user_id"));
                long level = (long) Store.num(share.get("access_level"));
                if (user == null || Store.same(user.get("id"), group.get("user_id")) || level < 0 || level > 3) {
                    errors.add("The shared data is not valid.");
                    break;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("access_level", level);
                row.put("user_id", user.get("id"));
                shares.add(row);
            }
        }
        if (!errors.isEmpty()) {
            throw Reply.stop(Reply.error(errors.toArray(new String[0])));
        }
        for (Map<String, Object> share : shares) {
            if (shares(group).stream().noneMatch(s -> Store.same(s.get("user_id"), share.get("user_id")))) {
                Map<String, Object> note = new LinkedHashMap<>();
                note.put("user_id", share.get("user_id"));
                note.put("data", ApiServer.GSON.toJson(Map.of("message", Map.of("color", "info", "title", "Group shared",
                        "message", r.user().get("name") + " shared the group " + name + " with you."))));
                note.put("open_activity", "OPEN_GROUP_MANAGEMENT_SCREEN");
                note.put("read_at", null);
                note.put("created_at", now());
                store.insert("notifications", note);
            }
        }
        group.put("name", name);
        group.put("slug", name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""));
        group.put("shared", shared ? 1L : 0L);
        group.put("access_level", shared ? (long) Math.max(0, Math.min(3, r.num("access_level", 0))) : 0L);
        group.put("shared_data", shares);
        group.put("notify", r.field("notify"));
        group.put("updated_at", now());
    }

    private static Object addGroup(Request r) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("user_id", r.user().get("id"));
        fill(r, group);
        group.put("total_members", 0L);
        group.put("created_at", group.get("updated_at"));
        r.store().insert("groups", group);
        return Reply.ok("Group created successfully");
    }

    /** The group and the users it is shared with ({id, name, phone, access}). */
    private static Object getGroup(Request r) {
        Map<String, Object> group = group(r, r.field("group_id"), 3, "edit");
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> share : shares(group)) {
            Map<String, Object> account = r.store().find("users", share.get("user_id"));
            if (account != null) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("id", account.get("id"));
                user.put("name", account.get("name"));
                user.put("phone", account.get("phone"));
                user.put("access", String.valueOf((long) Store.num(share.get("access_level"))));
                users.add(user);
            }
        }
        Map<String, Object> reply = Reply.ok();
        reply.put("group", view(group, r.user()));
        reply.put("users_access_level", users);
        return reply;
    }

    private static Object editGroup(Request r) {
        fill(r, group(r, r.field("group_id"), 3, "edit"));
        return Reply.ok("Group updated successfully");
    }

    /** group_ids: one id or several joined by commas; all are checked before any is removed. */
    private static Object removeGroup(Request r) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String id : r.field("group_ids").split(",")) {
            groups.add(group(r, id.trim(), OWNER, "remove"));
        }
        for (Map<String, Object> group : groups) {
            r.store().table("members").removeIf(m -> Store.same(m.get("group_id"), group.get("id")));
            r.store().delete("groups", group.get("id"));
        }
        return Reply.ok(groups.size() == 1 ? "Group deleted successfully" : groups.size() + " groups deleted successfully");
    }

    private static Object groupMembers(Request r) {
        Map<String, Object> group = group(r, r.field("group_id"), 0, "view");
        return Reply.page(r, "members", r.store().where("members", "group_id", group.get("id")),
                r.field("search_keyword"), "name", "phone");
    }

    /** Why the group can't hold a member of the name and phone (except: the member edited), or null. */
    private static String problem(Store store, Object groupId, String name, String phone, Map<String, Object> except) {
        if (name.isBlank()) {
            return "The name field is required.";
        }
        if (!phone.matches("\\+?\\d{10,15}")) {
            return "The phone must be a number of 10 to 15 digits.";
        }
        for (Map<String, Object> member : store.where("members", "group_id", groupId)) {
            if (member != except && phone.equals(member.get("phone"))) {
                return "The phone " + phone + " is already in this group.";
            }
        }
        return null;
    }

    private static Map<String, Object> member(Object groupId, String name, String phone) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("group_id", groupId);
        member.put("name", name);
        member.put("phone", phone);
        return member;
    }

    private static Object addMember(Request r) {
        Map<String, Object> group = group(r, r.field("group_id"), 2, "add members to");
        String name = r.field("name").trim();
        String phone = r.field("phone").trim();
        String problem = problem(r.store(), group.get("id"), name, phone, null);
        if (problem != null) {
            return Reply.error(problem);
        }
        r.store().insert("members", member(group.get("id"), name, phone));
        recount(r.store(), group);
        return Reply.ok("Member added successfully");
    }

    private static Object editMember(Request r) {
        Map<String, Object> member = r.store().find("members", r.field("member_id"));
        if (member == null) {
            return Reply.error("Member not found");
        }
        group(r, member.get("group_id"), 2, "edit members of");
        String name = r.field("name").trim();
        String phone = r.field("phone").trim();
        String problem = problem(r.store(), member.get("group_id"), name, phone, member);
        if (problem != null) {
            return Reply.error(problem);
        }
        member.put("name", name);
        member.put("phone", phone);
        return Reply.ok("Member updated successfully");
    }

    private static Object removeMember(Request r) {
        Map<String, Object> member = r.store().find("members", r.field("member_id"));
        if (member == null || !Store.same(member.get("group_id"), r.field("group_id"))) {
            return Reply.error("Member not found");
        }
        Map<String, Object> group = group(r, member.get("group_id"), 2, "remove members of");
        r.store().delete("members", member.get("id"));
        recount(r.store(), group);
        return Reply.ok("Member removed successfully");
    }

    /**
     * Adds a member for each row (name, phone) of the uploaded file_name; a first row whose phone cell
     * is not a number is a header. Rows that can't be members (see problem) are skipped.
     */
    private static Object importMembers(Request r) {
        Map<String, Object> group = group(r, r.field("group_id"), 2, "import members to");
        List<List<String>> rows = Files.rows(r.store(), r.field("file_name"));
        int added = 0;
        int skipped = 0;
        for (int i = 0; i < rows.size(); i++) {
            String name = rows.get(i).get(0);
            String phone = rows.get(i).size() > 1 ? rows.get(i).get(1) : "";
            if (i == 0 && !phone.matches("\\+?\\d+")) {
                continue;
            }
            if (problem(r.store(), group.get("id"), name, phone, null) != null) {
                skipped++;
            } else {
                r.store().insert("members", member(group.get("id"), name, phone));
                added++;
            }
        }
        if (added == 0) {
            return Reply.error("No members were found in the file (name, phone on each row)");
        }
        recount(r.store(), group);
        return Reply.ok(added + " members imported" + (skipped > 0 ? ", " + skipped + " rows skipped" : ""));
    }

    /** Writes the group's members (export_type csv, txt, xls or xlsx) to the download section. */
    private static Object exportMembers(Request r) {
        Map<String, Object> group = group(r, r.field("group_id"), 1, "export members of");
        List<List<Object>> rows = new ArrayList<>();
        for (Map<String, Object> member : r.store().where("members", "group_id", group.get("id"))) {
            rows.add(List.of(member.get("name"), member.get("phone")));
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("Download Type", "group");
        details.put("Title", "Members of " + group.get("name"));
        details.put("Groups", group.get("name"));
        details.put("Total Members", rows.size());
        Files.export(r, r.field("export_type"), details, List.of("Name", "Phone"), rows);
        return Reply.ok("Members exported, see the download section");
    }
}
