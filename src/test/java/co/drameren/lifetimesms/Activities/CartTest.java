/*
 * Tests the customer's cart end to end against the in-process API. cartOfTwo signs in as a
 * customer, adds the first row of the branded listing and then the first row of the non-branded
 * listing, and opens the hub's cart. One test removes a row, orders the rest and checks the local
 * database, the server's order row and the orders screen. The other test checks that an order
 * holding a package the server no longer has is refused and nothing changes.
 */
package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.AllPackagesActivity;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.BrandedPackageListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.NonBrandedPackageListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesAndOrdersActivity;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesTest;
import co.drameren.lifetimesms.DatabaseHandler.DatabaseHandler;
import co.drameren.lifetimesms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class CartTest extends PackagesTest {

    /** Adds the first package of the listing to the cart (stored after a second). */
    private static void addFirst(Activity listing) {
        RecyclerView rv = listing.findViewById(R.id.rvAccounts);
        row(rv, 0).findViewById(R.id.cvAddToCart).performClick();
        // The row is stored about a second after the tap, so the clock is moved on before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Successfully added to cart.", ShadowToast.getTextOfLatestToast());
    }

    /** The customer adds Starter (branded) and Business (non-branded), then opens the hub's cart. */
    private static Cart cartOfTwo() {
        PackagesAndOrdersActivity hub = hub("customer");
        AllPackagesActivity all = follow(hub, R.id.cvPackages, AllPackagesActivity.class);
        addFirst(listed(follow(all, R.id.cvBrandedPackages, BrandedPackageListing.class)));
        addFirst(listed(follow(all, R.id.cvNonBrandedPackages, NonBrandedPackageListing.class)));
        // The hub is still alive after both listings, so its cart card can be followed directly.
        return follow(hub, R.id.cvCart, Cart.class);
    }

    private static void placeOrder(Cart cart) {
        cart.findViewById(R.id.ivPlaceOrder).performClick();
        confirm();
    }

    @Test
    public void addedPackagesShowInTheCartAndTheOrderEmptiesIt() {
        Cart cart = cartOfTwo();
        RecyclerView rv = cart.findViewById(R.id.rvNotifications);
        assertEquals(List.of("Starter", "Business"), texts(rv, R.id.tvTitle));
        // Row 1 is Business, the second package added; its hidden strip asks for confirmation
        // before removing it.
        swipeAndTapHidden(rv, 1);
        confirm();
        // The removal lands after a delay, so the list is read only after a second passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Starter"), texts(rv, R.id.tvTitle));

        placeOrder(cart);
        // A started activity means the server's reply has arrived and the cart has moved on.
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        assertEquals("Order placed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new DatabaseHandler(cart).getAllPackages().isEmpty());
        assertTrue(cart.isFinishing());
        // The store is reset before each test, so this order is id 1.
        Map<String, Object> order = api.store().find("orders", 1);
        // Only Starter, id 1, is left, so package_ids is 1 and amount is Starter's 500.
        assertEquals("[customer, 1, 500, 0, pending, 0]", List.of(order.get("username"), order.get("package_ids"),
                order.get("amount"), order.get("paid_amount"), order.get("status"), order.get("paid")).toString());

        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrdersListing.class.getName(), next.getComponent().getClassName());
        OrdersListing orders = listed(Robolectric.buildActivity(OrdersListing.class, next).setup().get());
        assertEquals(List.of("Amount: 500"), texts(orders.findViewById(R.id.rvAccounts), R.id.tvAmount));
    }

    @Test
    public void anOrderOfAPackageNoLongerOfferedIsRefusedAndTheCartKept() {
        Cart cart = cartOfTwo();
        // Package 2 is already in the local cart but is gone on the server when the order is sent.
        api.store().delete("packages", 2);
        placeOrder(cart);
        dialogWith(R.id.rvErrors);
        // A refused order must leave the local cart with both packages and write no order on the
        // server.
        assertEquals(2, new DatabaseHandler(cart).getAllPackages().size());
        assertTrue(api.store().table("orders").isEmpty());
    }
}
