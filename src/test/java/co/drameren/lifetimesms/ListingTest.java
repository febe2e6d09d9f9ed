package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.drameren.lifetimesms.Activities.Home;

import java.time.Duration;

/** Helpers of the listing screens' tests: reaching a screen from Home. */
public abstract class ListingTest extends PortalTest {

    /** Signs in, taps the Home tile and the hub's card; returns the screen the card opened. */
    protected static <T extends Activity> T open(String user, String password, int tile, Class<? extends Activity> hub,
                                                 int card, Class<T> screen) {
        Home home = signInHome(user, password);
        // Home takes taps within 500 ms of the clock's start for double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(follow(home, tile, hub), card, screen);
    }
}
