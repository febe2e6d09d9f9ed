// Stand-in for the portal's web API: the signed-in user's own settings (update-avatar, update-profile,
// update-api-settings), contact-us, and the ways in without a session: forgot password (send-code,
// update-password) and registration (user-registration). Nothing is e-mailed: a code sent is kept on
// the user row ("reset_code", "verification_code").
package portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

final class ProfileApi {
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private ProfileApi() {
    }

    static void register(ApiServer s) {
        s.on("update-avatar", ProfileApi::updateAvatar);
        s.on("update-profile", ProfileApi::updateProfile);
        s.on("update-api-settings", r -> {
            Map<String, Object> user = r.user();
            if (r.field("api_secret").isBlank()) {
                return Reply.error("The api secret field is required.");
            }
            user.put("api_secret", r.field("api_secret").trim());
            return Reply.ok("API settings updated successfully");
        });
        s.on("contact-us", ProfileApi::contactUs);
        s.on("send-code", ProfileApi::sendCode);
        s.on("update-password", ProfileApi::updatePassword);
        s.on("user-registration", r -> r.has("verification_code") ? verify(r) : registration(r));
    }

    /** Keeps the picture (part "avatar") under avatars/ and gives the user its new file name. */
    private static Object updateAvatar(Request r) {
        Map<String, Object> user = r.user();
        Request.Part avatar = r.file("avatar");
        if (avatar == null || avatar.bytes().length == 0) {
            return Reply.error("Please choose a picture");
        }
        String name = user.get("id") + "_" + System.currentTimeMillis() + "_" + avatar.filename().replaceAll("[^\\w.-]", "_");
        r.store().files().put("avatars/" + name, avatar.bytes());
        user.put("avatar", name);
        return Reply.ok("Profile picture updated successfully");
    }

    /**
     * The profile form; a password change (any of its three fields typed) needs the current password
     * and two equal new ones. The reply carries the updated user.
     */
    private static Object updateProfile(Request r) {
        Map<String, Object> user = r.user();
        List<String> errors = required(r, "name", "username", "email", "phone", "address");
        if (!r.field("email").isBlank() && !r.field("email").trim().matches(EMAIL)) {
            errors.add("The email must be a valid email address.");
        }
        for (Map<String, Object> other : r.store().where("users", "username", r.field("username").trim())) {
            if (other != user) {
                errors.add("The username has already been taken.");
            }
        }
        String current = r.field("current_password");
        String password = r.field("new_password");
        boolean change = !(current + password + r.field("repeat_new")).isEmpty();
        if (change && !current.equals(user.get("password"))) {
            errors.add("The current password is incorrect.");
        }
        if (change && password.length() < 6) {
            errors.add("The new password must be at least 6 characters.");
        }
        if (change && !password.equals(r.field("repeat_new"))) {
            errors.add("The new passwords do not match.");
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        for (String name : new String[]{"name", "username", "email", "phone", "address"}) {
            user.put(name, r.field(name).trim());
        }
        user.put("stats_notification", (long) Math.min(Math.max(r.num("stats_notification", 1), 1), 3));
        if (change) {
            user.put("password", password);
        }
        Map<String, Object> reply = Reply.ok("Profile updated successfully");
        reply.put("user", AuthApi.user(user, r.field("session_id")));
        return reply;
    }

    /** Keeps the message in "contact_messages". */
    private static Object contactUs(Request r) {
        Map<String, Object> user = r.user();
        List<String> errors = required(r, "name", "email", "phone", "message");
        if (!r.field("email").isBlank() && !r.field("email").trim().matches(EMAIL)) {
            errors.add("The email must be a valid email address.");
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("user_id", user.get("id"));
        for (String name : new String[]{"name", "email", "phone", "message"}) {
            message.put(name, r.field(name).trim());
        }
        message.put("created_at", AccountsApi.now());
        r.store().insert("contact_messages", message);
        return Reply.ok("Thank you for contacting us, we will get back to you soon");
    }

    /** A new code for the username's password; the reply gives it with the user's id. */
    private static Object sendCode(Request r) {
        List<Map<String, Object>> users = r.store().where("users", "username", r.field("username").trim());
        if (users.isEmpty()) {
            return Reply.error("No account has this username");
        }
        Map<String, Object> user = users.get(0);
        long code = ThreadLocalRandom.current().nextLong(100000, 1000000);
        user.put("reset_code", code);
        Map<String, Object> reply = Reply.ok("A verification code has been sent to your email");
        reply.put("code", code);
        reply.put("user_id", user.get("id"));
        return reply;
    }

    /** The new password of user_id, once a code was sent for it (the code is then used up). */
    private static Object updatePassword(Request r) {
        Map<String, Object> user = r.store().find("users", r.field("user_id"));
        if (user == null || user.get("reset_code") == null) {
            return Reply.error("Please request a verification code first");
        }
        if (r.field("password").length() < 6) {
            return Reply.error("The password must be at least 6 characters.");
        }
        user.put("password", r.field("password"));
        user.remove("reset_code");
        return Reply.ok("Password updated successfully, please sign in");
    }

    /** A new account that waits for its verification code; the reply gives its id. */
    private static Object registration(Request r) {
        if (r.field("password").length() < 6) {
            return Reply.error("The password must be at least 6 characters.");
        }
        Map<String, Object> user = AccountsApi.newUser();
        AccountsApi.fill(r, user);
        user.put("approve", 1L);
        user.put("verification_code", ThreadLocalRandom.current().nextLong(100000, 1000000));
        r.store().insert("users", user);
        Map<String, Object> reply = Reply.ok("A verification code has been sent to your email");
        reply.put("user_id", user.get("id"));
        return reply;
    }

    /** The code of the new account id: right, it signs the user in. */
    private static Object verify(Request r) {
        Map<String, Object> user = r.store().find("users", r.field("id"));
        if (user == null || !Store.same(user.get("verification_code"), r.field("verification_code").trim())) {
            return Reply.error("The verification code is invalid.");
        }
        user.remove("verification_code");
        return AuthApi.signedIn(r, user, r.store().openSession(user, null), "Account verified successfully");
    }

    private static List<String> required(Request r, String... names) {
        List<String> errors = new ArrayList<>();
        for (String name : names) {
            if (r.field(name).isBlank()) {
                errors.add("The " + name + " field is required.");
            }
        }
        return errors;
    }
}
