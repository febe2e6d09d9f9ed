/*
 * Checks which cards Extras shows for each role. The cards helper signs in, opens Extras from Home
 * and returns the visibility of the special-numbers, traffic-filters and per-user special-numbers
 * cards, in that order. An admin gets the first two cards and not the third; a customer gets only
 * the third.
 */
package co.drameren.lifetimesms.Activities.Extras;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExtrasTest extends PortalTest {

    private List<Integer> cards(String user, String password) {
        // LoggedIn is cleared first so each call signs in with its own user, even when cards runs
        // twice in one test.
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("LoggedIn", false);
        Home home = signInHome(user, password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Extras extras = follow(home, R.id.llExtras, Extras.class);
        return List.of(extras.findViewById(R.id.cvSpecialNumbers).getVisibility(),
                extras.findViewById(R.id.cvTrafficFilters).getVisibility(),
                extras.findViewById(R.id.cvSpecialNumbersForUser).getVisibility());
    }

    @Test
    public void anAdminGetsTheAdminCardsAndAUserTheirOwnNumbers() {
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), cards("admin", "admin123"));
        assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), cards("customer", "customer123"));
    }
}
