/*
 * Tests the packages hub and its four listings: branded, non-branded, short code and voice
 * message. CARDS and SCREENS pair these listings by index. Each test walks the four cards in
 * order, opens each listing and waits for it. It then checks what the user may see, paging and
 * search, or deletion, mostly through the counter text.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesTest;
import co.drameren.lifetimesms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AllPackagesActivityTest extends PackagesTest {

    /**
     * The card at index i opens the listing class at index i of SCREENS, so both lists must keep
     * the same order.
     */
    private static final int[] CARDS = {R.id.cvBrandedPackages, R.id.cvNonBrandedPackages,
            R.id.cvShortCodePackages, R.id.cvVoiceMessagePackages};
    private static final List<Class<? extends Activity>> SCREENS = List.of(BrandedPackageListing.class,
            NonBrandedPackageListing.class, ShortCodePricingPackageListing.class, VoiceMessagePricingPackageListing.class);

    @Test
    public void eachCardListsThePackagesOfItsTypeThatTheUserMaySee() {
        AllPackagesActivity all = follow(hub("customer"), R.id.cvPackages, AllPackagesActivity.class);
        // These are the single packages of each type that the customer sees, in card order.
        String[] titles = {"Starter", "Business", "Short code", "Voice"};
        for (int i = 0; i < 4; i++) {
            Activity screen = listed(follow(all, CARDS[i], SCREENS.get(i)));
            // the seeded "Reseller" (branded) is for selected users only, the customer not among them
            assertEquals("Showing 1 of 1 packages", text(screen, R.id.tvCounter));
            assertEquals(List.of(titles[i]), texts(screen.findViewById(R.id.rvAccounts), R.id.tvTitle));
        }
    }

    @Test
    public void eachListingSearchesAndPagesItsType() {
        for (int type = 1; type <= 4; type++) {
            for (int n = 1; n <= 30; n++) {
                // Packages 1 to 4 are copied so that each new row keeps that package's type; only
                // the title changes, which adds 30 packages per type.
                Map<String, Object> pkg = new LinkedHashMap<>(api.store().find("packages", type));
                pkg.put("title", "Bulk " + type + "-" + n);
                api.store().insert("packages", pkg);
            }
        }
        AllPackagesActivity all = follow(hub("admin"), R.id.cvPackages, AllPackagesActivity.class);
        // Each type gains 30 rows. The branded listing also holds Starter and Reseller, giving 32,
        // and each other type has one seeded package, giving 31.
        int[] totals = {32, 31, 31, 31}; // admins see all, "Reseller" too
        for (int k = 0; k < 4; k++) {
            // This final copy of the loop index is what the lambdas below capture.
            int i = k;
            Activity screen = listed(follow(all, CARDS[i], SCREENS.get(i)));
            RecyclerView rv = screen.findViewById(R.id.rvAccounts);
            assertEquals("Showing 25 of " + totals[i] + " packages", text(screen, R.id.tvCounter));
            scrollToEnd(rv);
            idleUntil(() -> rv.getAdapter().getItemCount() == totals[i]);
            assertEquals("Showing " + totals[i] + " of " + totals[i] + " packages", text(screen, R.id.tvCounter));

            ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("Bulk " + (i + 1) + "-7", true);
            idleUntil(() -> rv.getAdapter().getItemCount() == 1);
            assertEquals(List.of("Bulk " + (i + 1) + "-7"), texts(rv, R.id.tvTitle));
        }
    }

    @Test
    public void adminDeletesAPackageFromEachListingBySwiping() {
        AllPackagesActivity all = follow(hub("admin"), R.id.cvPackages, AllPackagesActivity.class);
        // Deleting the first row leaves Reseller in the branded listing and empties the other
        // three.
        String[] left = {"Showing 1 of 1 packages", "Showing 0 of 0 packages", "Showing 0 of 0 packages", "Showing 0 of 0 packages"};
        for (int k = 0; k < 4; k++) {
            int i = k;
            Activity screen = listed(follow(all, CARDS[i], SCREENS.get(i)));
            swipeAndTapHidden(screen.findViewById(R.id.rvAccounts), 0);
            confirm();
            idleUntil(() -> "Package removed successfully".equals(ShadowToast.getTextOfLatestToast()));
            idleUntil(() -> left[i].equals(text(screen, R.id.tvCounter)));
            // Clears the last toast so the next wait sees only the message from the next delete.
            ShadowToast.reset();
        }
        // Four of the five seeded packages are removed, package 1 among them.
        assertEquals(1, api.store().table("packages").size());
        assertNull(api.store().find("packages", 1));
    }

    @Test
    public void refusedDeletesShowTheServersMessagesOrTheSessionExpiry() {
        Activity screen = listing("customer", R.id.cvBrandedPackages, BrandedPackageListing.class);
        swipeAndTapHidden(screen.findViewById(R.id.rvAccounts), 0);
        confirm();
        // The server refuses a customer's delete, and its messages are shown in an error list.
        dialogWith(R.id.rvErrors);

        // With user 2's session closed, a second try ends in the expired-session notice, and all
        // five packages remain.
        api.store().closeSession(api.store().find("users", 2).get("api_session_id").toString());
        swipeAndTapHidden(screen.findViewById(R.id.rvAccounts), 0);
        confirm();
        idleUntil(PackagesTest::expiredShown);
        assertEquals(5, api.store().table("packages").size());
    }
}
