// Stand-in for the portal's web API: packages (user-packages, create-package, edit-package,
// remove-package) and the orders placed for them (generate-order, orders, get-order, edit-order,
// remove-order).
package portal;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PackagesApi {
    private PackagesApi() {
    }

    static void register(ApiServer s) {
        s.on("user-packages", PackagesApi::packages);
        s.on("create-package", r -> {
            admin(r);
            r.store().insert("packages", fill(r, new LinkedHashMap<>()));
            return Reply.ok("Package created successfully");
        });
        s.on("edit-package", r -> {
            admin(r);
            fill(r, found(r, "packages", "package_id"));
            return Reply.ok("Package updated successfully");
        });
        s.on("remove-package", r -> {
            admin(r);
            r.store().delete("packages", found(r, "packages", "package_id").get("id"));
            return Reply.ok("Package removed successfully");
        });
        s.on("generate-order", PackagesApi::generateOrder);
        s.on("orders", PackagesApi::orders);
        s.on("get-order", r -> {
            Map<String, Object> order = found(r, "orders", "order_id");
            if (!admin(r.user()) && !Store.same(order.get("user_id"), r.user().get("id"))) {
                return Reply.error("Order not found");
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("order", order);
            return reply;
        });
        s.on("edit-order", PackagesApi::editOrder);
        s.on("remove-order", r -> {
            admin(r);
            r.store().delete("orders", found(r, "orders", "order_id").get("id"));
            return Reply.ok("Order removed successfully");
        });
    }

    private static boolean admin(Map<String, Object> user) {
        return Store.same(user.get("is_admin"), 1);
    }

    /** Ends the request unless the session's user is an admin. */
    private static void admin(Request r) {
        if (!admin(r.user())) {
            throw Reply.stop(Reply.error("Only an admin can do this"));
        }
    }

    /** The row of the table whose id the field names; a missing one ends the request. */
    private static Map<String, Object> found(Request r, String table, String field) {
        Map<String, Object> row = r.store().find(table, r.field(field));
        if (row == null) {
            throw Reply.stop(Reply.error("The " + table.replaceAll("s$", "") + " was not found"));
        }
        return row;
    }

    /** A package for all users is everyone's; one for selected users only theirs; admins see all. */
    private static boolean visible(Map<String, Object> pkg, Map<String, Object> user) {
        if (admin(user) || Store.same(pkg.get("for_all"), 1)) {
            return true;
        }
        Object users = pkg.get("users");
        if (users instanceof List<?> list) {
            for (Object u : list) {
                if (u instanceof Map<?, ?> m && Store.same(m.get("user_id"), user.get("id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The packages the user may see, of the type when one is given, searched and paged. */
    private static Object packages(Request r) {
        Map<String, Object> user = r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> pkg : r.store().table("packages")) {
            if (visible(pkg, user) && (r.field("type").isBlank() || Store.same(pkg.get("type"), r.field("type")))) {
                rows.add(Reply.copy(pkg, "users"));
            }
        }
        return Reply.page(r, "packages", rows, r.field("search_keyword"), "title", "details");
    }

    /** Checks the package form of create-package and edit-package, then stores it into the row. */
    private static Map<String, Object> fill(Request r, Map<String, Object> pkg) {
        List<String> errors = new ArrayList<>();
        if (r.field("title").isBlank()) {
            errors.add("The title field is required.");
        }
        for (String name : new String[]{"credit", "price"}) {
            if (!r.field(name).trim().matches("\\d+(\\.\\d+)?") || Store.num(r.field(name)) <= 0) {
                errors.add("The " + name + " must be a number above 0.");
            }
        }
        int type = r.num("type", 0);
        if (type < 1 || type > 4) {
            errors.add("The type must be 1, 2, 3 or 4.");
        }
        boolean unlimited = "1".equals(r.field("unlimited"));
        String duration = r.field("duration").trim().toLowerCase(Locale.ROOT);
        if (!unlimited && (!List.of("day", "month", "year").contains(duration) || r.num("no_of_duration", 0) < 1)) {
            errors.add("A limited package needs a duration: a number of days, months or years.");
        }
        List<Map<String, Object>> users = List.of();
        boolean forAll = !"selected".equals(r.field("for_all"));
        if (!forAll) {
            try {
                users = ApiServer.GSON.fromJson(r.field("users"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
            } catch (JsonParseException e) {
                users = null;
            }
            if (users == null || users.isEmpty()) {
                users = List.of();
                errors.add("Please select the users of the package.");
            }
            for (Map<String, Object> u : users) {
                if (r.store().find("users", u.get("user_id")) == null) {
                    errors.add("User " + u.get("user_id") + " was not found.");
                }
            }
        }
        if (!errors.isEmpty()) {
            throw Reply.stop(Reply.error(errors.toArray(new String[0])));
        }
        double credit = Store.num(r.field("credit"));
        double price = Store.num(r.field("price"));
        pkg.put("title", r.field("title").trim());
        pkg.put("credit", whole(credit));
        pkg.put("price", whole(price));
        pkg.put("rate", whole(Math.round(price / credit * 10000) / 10000.0));
        pkg.put("duration", unlimited ? null : duration);
        pkg.put("no_of_duration", unlimited ? null : (long) r.num("no_of_duration", 0));
        pkg.put("for_all", forAll ? 1L : 0L);
        pkg.put("users", users);
        pkg.put("type", (long) type);
        pkg.put("details", new ArrayList<>(Arrays.asList(r.field("details").split("!!!!!", -1))));
        pkg.put("unlimited", unlimited ? 1L : 0L);
        pkg.put("active", "1".equals(r.field("active")) ? 1L : 0L);
        pkg.put("high_volume", "1".equals(r.field("high_volume")) ? 1L : 0L);
        return pkg;
    }

    /** A whole number as a long, anything else as it is. */
    private static Object whole(double n) {
        return n == Math.rint(n) ? (Object) (long) n : (Object) n;
    }

    /** One pending, unpaid order of the user's chosen packages (package_id: ids joined by ","). */
    private static Object generateOrder(Request r) {
        Map<String, Object> user = r.user();
        List<String> ids = new ArrayList<>();
        double amount = 0;
        for (String id : r.field("package_id").split(",")) {
            if (id.isBlank()) {
                continue;
            }
            Map<String, Object> pkg = r.store().find("packages", id.trim());
            if (pkg == null || !visible(pkg, user)) {
                return Reply.error("Package " + id.trim() + " is no longer available.");
            }
            ids.add(id.trim());
            amount += Store.num(pkg.get("price"));
        }
        if (ids.isEmpty()) {
            return Reply.error("Please add at least one package to the cart.");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("user_id", user.get("id"));
        order.put("username", user.get("username"));
        order.put("package_ids", String.join(",", ids));
        order.put("amount", whole(amount));
        order.put("paid_amount", 0L);
        order.put("payment_method", "");
        order.put("status", "pending");
        order.put("paid", 0L);
        order.put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        r.store().insert("orders", order);
        return Reply.ok("Order placed successfully");
    }

    /** An admin's orders are everyone's, a user's their own; searched and paged. */
    private static Object orders(Request r) {
        Map<String, Object> user = r.user();
        List<Map<String, Object>> rows = admin(user) ? r.store().table("orders") : r.store().where("orders", "user_id", user.get("id"));
        return Reply.page(r, "orders", rows, r.field("search_keyword"), "username", "status", "payment_method", "amount");
    }

    private static Object editOrder(Request r) {
        admin(r);
        Map<String, Object> order = found(r, "orders", "order_id");
        List<String> errors = new ArrayList<>();
        if (!r.field("paid_amount").trim().matches("\\d+(\\.\\d+)?")) {
            errors.add("The paid amount must be a number.");
        }
        if (!List.of("pending", "completed", "cancelled").contains(r.field("status"))) {
            errors.add("The status must be pending, completed or cancelled.");
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        order.put("paid_amount", whole(Store.num(r.field("paid_amount"))));
        order.put("payment_method", r.field("payment_method").trim());
        order.put("status", r.field("status"));
        order.put("paid", "1".equals(r.field("paid")) ? 1L : 0L);
        return Reply.ok("Order updated successfully");
    }
}
