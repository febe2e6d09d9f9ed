// Stand-in for the portal's web API: signing in and out (authentication, finger-print, logout)
// and the signed-in user's data (get-current-user, get-updated-users-data).
package portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AuthApi {
    private AuthApi() {
    }

    static void register(ApiServer s) {
        s.on("authentication", AuthApi::authentication);
        s.on("finger-print", AuthApi::fingerPrint);
        s.on("get-current-user", AuthApi::currentUser);
        s.on("get-updated-users-data", r -> signedIn(r, r.user(), r.field("session_id"), "User data updated"));
        s.on("logout", r -> {
            r.user();
            r.store().closeSession(r.field("session_id"));
            return Reply.ok("Signed out successfully");
        });
    }

    private static Object authentication(Request r) {
        List<String> missing = new ArrayList<>();
        for (String name : new String[]{"username", "password"}) {
            if (r.field(name).isBlank()) {
                missing.add("The " + name + " field is required.");
            }
        }
        if (!missing.isEmpty()) {
            return Reply.error(missing.toArray(new String[0]));
        }
        List<Map<String, Object>> users = r.store().where("users", "username", r.field("username"));
        if (users.isEmpty() || !r.field("password").equals(users.get(0).get("password"))) {
            return Reply.error("Invalid username or password");
        }
        Map<String, Object> user = users.get(0);
        if (user.get("verification_code") != null) {
            return Reply.error("Please verify your account with the code sent to your email");
        }
        if (!Store.same(user.get("approve"), 1)) {
            return Reply.error("Your account is not approved yet, please contact support");
        }
        return signedIn(r, user, r.store().openSession(user, null), "Signed in successfully");
    }

    /**
     * The device sends the session id of the user it saved. An open session, or the user's last
     * one even after logout (the device keeps it for this sign-in), opens again under that id.
     */
    private static Object fingerPrint(Request r) {
        String id = r.field("session_id");
        Map<String, Object> user = r.store().session(id);
        List<Map<String, Object>> owners = id.isEmpty() ? List.of() : r.store().where("users", "api_session_id", id);
        if (user == null && !owners.isEmpty()) {
            user = owners.get(0);
        }
        if (user == null) {
            return Reply.expired();
        }
        return signedIn(r, user, r.store().openSession(user, id), "Signed in successfully");
    }

    private static Object currentUser(Request r) {
        Map<String, Object> user = r.user();
        int unread = 0;
        for (Map<String, Object> n : r.store().where("notifications", "user_id", user.get("id"))) {
            if (n.get("read_at") == null) {
                unread++;
            }
        }
        Map<String, Object> reply = Reply.ok();
        reply.put("user", user(user, r.field("session_id")));
        reply.put("total_unread_notifications", unread);
        return reply;
    }

    /** The sign-in reply (Models/LoginResponse): the user and what the sending screens offer. */
    static Map<String, Object> signedIn(Request r, Map<String, Object> user, String sessionId, String message) {
        Store store = r.store();
        Object id = user.get("id");
        List<String> masks = new ArrayList<>();
        for (Map<String, Object> mask : store.where("masks", "user_id", id)) {
            if (Store.same(mask.get("approve"), 1)) {
                masks.add(String.valueOf(mask.get("name")));
            }
        }
        List<Map<String, Object>> voices = new ArrayList<>();
        for (Map<String, Object> voice : store.where("voices", "user_id", id)) {
            if (Store.same(voice.get("approve"), 1)) {
                voices.add(voice);
            }
        }
        Map<String, Object> reply = Reply.ok(message);
        reply.put("open_masking", user.get("open_masking"));
        reply.put("general_mask", user.get("general_mask"));
        reply.put("masks", masks);
        reply.put("templates", store.where("templates", "user_id", id));
        reply.put("voices", voices);
        reply.put("personalized_sms_files", store.where("personalized_sms_files", "user_id", id));
        reply.put("file_to_sms_files", store.where("file_to_sms_files", "user_id", id));
        reply.put("user", user(user, sessionId));
        return reply;
    }

    /** The user row as replies show it: no password, the request's session id. */
    static Map<String, Object> user(Map<String, Object> row, String sessionId) {
        Map<String, Object> user = Reply.copy(row, "password");
        user.put("api_session_id", sessionId);
        return user;
    }
}
