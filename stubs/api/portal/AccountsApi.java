// Stand-in for the portal's web API: the accounts of the portal (accounts, add-account, edit-account,
// remove-account), their credit (add-credit, remove-credit, each written to credit_logs) and the
// sending servers (get-servers).
package portal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountsApi {
    private AccountsApi() {
    }

    static void register(ApiServer s) {
        s.on("accounts", AccountsApi::accounts);
        s.on("add-account", AccountsApi::addAccount);
        s.on("edit-account", AccountsApi::editAccount);
        s.on("remove-account", AccountsApi::removeAccount);
        s.on("add-credit", r -> credit(r, 1));
        s.on("remove-credit", r -> credit(r, -1));
        s.on("get-servers", r -> {
            r.user();
            Map<String, Object> reply = Reply.ok();
            reply.put("servers", r.store().table("servers"));
            return reply;
        });
    }

    /** An account as lists show it: no password, no keys or codes of its own. */
    static Map<String, Object> account(Map<String, Object> row) {
        return Reply.copy(row, "password", "api_session_id", "api_secret", "reset_code", "verification_code");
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

    /** The account named by account_id; only an admin may change accounts. */
    private static Map<String, Object> target(Request r) {
        if (!Store.same(r.user().get("is_admin"), 1)) {
            throw Reply.stop(Reply.error("Only an admin can change accounts"));
        }
        Map<String, Object> account = r.store().find("users", r.field("account_id"));
        if (account == null) {
            throw Reply.stop(Reply.error("Account not found"));
        }
        return account;
    }

    private static Object editAccount(Request r) {
        fill(r, target(r));
        return Reply.ok("Account updated successfully");
    }

    private static Object addAccount(Request r) {
        if (!Store.same(r.user().get("is_admin"), 1)) {
            return Reply.error("Only an admin can change accounts");
        }
        if (r.field("password").isEmpty()) {
            return Reply.error("The password field is required.");
        }
        Map<String, Object> account = newUser();
        fill(r, account);
        r.store().insert("users", account);
        return Reply.ok("Account created successfully");
    }

    private static Object removeAccount(Request r) {
        Map<String, Object> account = target(r);
        if (account == r.user()) {
            return Reply.error("You can't remove your own account");
        }
        r.store().delete("users", account.get("id"));
        return Reply.ok("Account removed successfully");
    }

    /**
     * add-credit (sign 1) or remove-credit (sign -1) of sms and minutes (either may be empty); added
     * credit may set its expiry (sms_expire_no_of_days, voice_expire_no_of_days days from today).
     */
    private static Object credit(Request r, int sign) {
        Map<String, Object> account = target(r);
        double sms = amount(r, "sms");
        double minutes = amount(r, "minutes");
        if (sms == 0 && minutes == 0) {
            return Reply.error("Please mention SMS credit or voice credit");
        }
        if (sign < 0 && (sms > Store.num(account.get("sms")) || minutes > Store.num(account.get("minutes")))) {
            return Reply.error("The account has less credit than that");
        }
        account.put("sms", whole(Store.num(account.get("sms")) + sign * sms));
        account.put("minutes", whole(Store.num(account.get("minutes")) + sign * minutes));
        if (sign > 0) {
            expiry(r, "sms_expire_no_of_days", account, "sms_expiry_date");
            expiry(r, "voice_expire_no_of_days", account, "minutes_expiry_date");
        }
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("user_id", account.get("id"));
        log.put("username", account.get("username"));
        log.put("sms", whole(sms));
        log.put("minutes", whole(minutes));
        log.put("type", sign > 0 ? "credit added" : "credit removed");
        log.put("created_at", now());
        r.store().insert("credit_logs", log);
        return Reply.ok(sign > 0 ? "Credit added successfully" : "Credit removed successfully");
    }

    private static double amount(Request r, String name) {
        try {
            double value = r.field(name).isBlank() ? 0 : Double.parseDouble(r.field(name).trim());
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw Reply.stop(Reply.error("The " + name + " must be a positive number."));
    }

    private static void expiry(Request r, String daysField, Map<String, Object> account, String key) {
        int days = r.num(daysField, 0);
        if (days > 0) {
            account.put(key, LocalDate.now().plusDays(days).toString());
        }
    }

    /** A whole number as a long, else the double. */
    static Object whole(double value) {
        return value == Math.rint(value) ? (Object) (long) value : value;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A users row with the settings of a new account; the caller fills in who it is. */
    static Map<String, Object> newUser() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("address", "");
        row.put("avatar", "default.png");
        row.put("is_admin", 0L);
        row.put("sms", 0L);
        row.put("minutes", 0L);
        row.put("sms_credit_type", "SMS");
        row.put("sms_rate", 1L);
        row.put("voice_rate", 1L);
        row.put("sms_expiry_date", null);
        row.put("minutes_expiry_date", null);
        row.put("stats_notification", 1L);
        row.put("access_level", "0");
        row.put("open_masking", 0L);
        row.put("general_mask", 1L);
        row.put("api_session_id", null);
        row.put("created_at", now());
        return row;
    }
}
