/*
 * Tests the orders listing against the fake API store. It covers a customer seeing only their own
 * orders with paging and search, an admin editing payment and status through the UpdateOrder
 * dialog, deleting by swipe, and the refusal of bad payments and of an expired session. order()
 * inserts rows directly, orders() opens the listing from the hub and waits for it to be listed,
 * and edit() opens the first order's dialog and waits for its content. As a result, each test acts
 * on a fully loaded list or form.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Fragements.UpdateOrder;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesTest;
import co.drameren.lifetimesms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrdersListingTest extends PackagesTest {

    private static void order(int userId, String username, String status) {
        // Map.of gives an immutable map, so the values are copied into a mutable LinkedHashMap
        // with a fixed key order; every order starts unpaid with paid_amount 0.
        Map<String, Object> order = new LinkedHashMap<>(Map.of("user_id", (long) userId, "username", username,
                "package_ids", "1", "amount", 500L, "paid_amount", 0L, "payment_method", "", "status", status, "paid", 0L));
        api.store().insert("orders", order);
    }

    private static OrdersListing orders(String user) {
        return listed(follow(hub(user), R.id.cvOrders, OrdersListing.class));
    }

    /** Taps Edit on the first order and returns the form once the order has loaded. */
    private static View edit(OrdersListing screen) {
        RecyclerView rv = screen.findViewById(R.id.rvAccounts);
        row(rv, 0).findViewById(R.id.tvUpdate).performClick();
        View form = dialog(screen, UpdateOrder.TAG);
        // llMain becomes visible only once the order's data has filled the form, so its fields
        // then hold the stored values.
        idleUntil(() -> form.findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        return form;
    }

    @Test
    public void aUserListsSearchesAndPagesTheirOwnOrders() {
        String[] statuses = {"pending", "completed", "cancelled"};
        for (int n = 0; n < 30; n++) {
            // Statuses cycle by n % 3, so 10 of the 30 orders are cancelled.
            order(2, "customer", statuses[n % 3]);
        }
        // This order belongs to the admin and must not appear to the customer, which keeps the
        // total at 30.
        order(1, "admin", "cancelled");
        OrdersListing screen = orders("customer");
        RecyclerView rv = screen.findViewById(R.id.rvAccounts);
        // The first page holds 25 of the customer's 30 orders; scrolling loads the last 5.
        assertEquals("Showing 25 of 30 orders", text(screen, R.id.tvCounter));
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 30);
        assertEquals("Showing 30 of 30 orders", text(screen, R.id.tvCounter));

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("cancelled", true);
        // Searching the status text matches the 10 cancelled orders.
        idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("Status: cancelled", texts(rv, R.id.tvStatus).get(0));
    }

    @Test
    public void adminEditsAnOrdersPaymentAndStatus() {
        order(2, "customer", "pending");
        OrdersListing screen = orders("admin");
        View form = edit(screen);
        // The form shows the stored paid amount of the unpaid order.
        assertEquals("0", text(form, R.id.etPaidAmount));
        ((EditText) form.findViewById(R.id.etPaidAmount)).setText("500");
        ((EditText) form.findViewById(R.id.etPaymentMethod)).setText("Bank transfer");
        ((Spinner) form.findViewById(R.id.spinnerStatus)).setSelection(1);
        // The paid switch starts off for an order with paid 0, so one click stores paid 1.
        form.findViewById(R.id.switchPaid).performClick();
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> "Order updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> o = api.store().find("orders", 1);
        // The list's toString joins the four stored values so they are all checked in one
        // comparison.
        assertEquals("[500, Bank transfer, completed, 1]",
                List.of(o.get("paid_amount"), o.get("payment_method"), o.get("status"), o.get("paid")).toString());
        RecyclerView rv = screen.findViewById(R.id.rvAccounts);
        // The row refreshes to show the new status.
        idleUntil(() -> texts(rv, R.id.tvStatus).equals(List.of("Status: completed")));
    }

    @Test
    public void adminDeletesAnOrderBySwiping() {
        order(2, "customer", "pending");
        OrdersListing screen = orders("admin");
        swipeAndTapHidden(screen.findViewById(R.id.rvAccounts), 0);
        confirm();
        idleUntil(() -> "Order removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> "Showing 0 of 0 orders".equals(text(screen, R.id.tvCounter)));
        assertNull(api.store().find("orders", 1));
    }

    @Test
    public void badPaymentsAreRefusedAndAnExpiredSessionEndsTheEdit() {
        order(2, "customer", "pending");
        OrdersListing screen = orders("admin");
        View form = edit(screen);
        ((EditText) form.findViewById(R.id.etPaidAmount)).setText("");
        form.findViewById(R.id.tvCreate).performClick();
        // An empty amount is refused on the device before any request is made.
        assertEquals("Please enter the paid amount.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etPaidAmount)).setText("five hundred");
        form.findViewById(R.id.tvCreate).performClick();
        // A non-numeric amount reaches the server, and its refusal appears as an error list; the
        // stored amount stays 0.
        dialogWith(R.id.rvErrors);
        assertEquals(0L, api.store().find("orders", 1).get("paid_amount"));

        // Closing user 1's session makes the next save end in the expired-session notice, and
        // nothing is stored.
        api.store().closeSession(api.store().find("users", 1).get("api_session_id").toString());
        ((EditText) form.findViewById(R.id.etPaidAmount)).setText("500");
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(PackagesTest::expiredShown);
        assertEquals(0L, api.store().find("orders", 1).get("paid_amount"));
    }
}
