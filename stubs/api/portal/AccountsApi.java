// Stand-in for the portal's web API: the accounts of the portal (accounts, edit-account) and its
// sending servers (get-servers).
package portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class AccountsApi {
    private AccountsApi() {
    }

    static void register(ApiServer s) {
        s.on("accounts", AccountsApi::accounts);
        s.on("edit-account", AccountsApi::editAccount);
        s.on("get-servers", r -> {
            r.user();
            Map<String, Object> reply = Reply.ok();
            reply.put("servers", r.store().table("servers"));
            return reply;
        });
    }

    /** An account as lists show it: no password and no keys of its own. */
    static Map<String, Object> account(Map<String, Object> row) {
        return Reply.copy(row, "password", "api_session_id", "api_secret");
    }

    /**
     * The other accounts, searched and paged (search_keyword, skip, limit); not_user_ids (ids joined
     * by commas) leaves those out.
     */
    private static Object accounts(Request r) {
        Map<String, Object> me = r.user();
        List<String> notIds = Arrays.asList(r.field("not_user_ids").replace(" ", "").split(","));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : r.store().table("users")) {
            if (!Store.same(row.get("id"), me.get("id")) && !notIds.contains(String.valueOf(((Number) row.get("id")).longValue()))) {
                rows.add(account(row));
            }
        }
        return Reply.page(r, "accounts", rows, r.field("search_keyword"), "name", "username", "email", "phone");
    }

    /** Checks and stores the account form of add-account and edit-account; account is the row to fill. */
    static void fill(Request r, Map<String, Object> account) {
        List<String> errors = new ArrayList<>();
        for (String name : new String[]{"name", "username", "phone", "email"}) {
            if (r.field(name).isBlank()) {
                errors.add("The " + name + " field is required.");
            }
        }
        if (!r.field("email").isBlank() && !r.field("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("The email must be a valid email address.");
        }
        for (Map<String, Object> other : r.store().where("users", "username", r.field("username").trim())) {
            if (other != account) {
                errors.add("The username has already been taken.");
            }
        }
        if (!errors.isEmpty()) {
            throw Reply.stop(Reply.error(errors.toArray(new String[0])));
        }
        for (String name : new String[]{"name", "username", "phone", "email"}) {
            account.put(name, r.field(name).trim());
        }
        if (!r.field("password").isEmpty()) {
            account.put("password", r.field("password"));
        }
        if (r.has("sms_credit_type") && !r.field("sms_credit_type").isBlank()) {
            account.put("sms_credit_type", r.field("sms_credit_type").trim());
        }
        for (String flag : new String[]{"approve", "voice_message", "demo_account", "customize_server"}) {
            account.put(flag, "1".equals(r.field(flag)) ? 1 : 0);
        }
        account.put("sensor_state", r.num("sensor_state", 0));
    }

    private static Object editAccount(Request r) {
        if (!Store.same(r.user().get("is_admin"), 1)) {
            return Reply.error("Only an admin can edit accounts");
        }
        Map<String, Object> account = r.store().find("users", r.field("account_id"));
        if (account == null) {
            return Reply.error("Account not found");
        }
        fill(r, account);
        return Reply.ok("Account updated successfully");
    }
}
