package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import co.drameren.lifetimesms.Activities.Home;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the listing screens' tests: reaching a screen from Home, its add dialog. */
public abstract class ListingTest extends PortalTest {

    /** Signs in, taps the Home tile and the hub's card; returns the screen the card opened. */
    protected static <T extends Activity> T open(String user, String password, int tile, Class<? extends Activity> hub,
                                                 int card, Class<T> screen) {
        Home home = signInHome(user, password);
        // Home takes taps within 500 ms of the clock's start for double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(follow(home, tile, hub), card, screen);
    }

    /** Taps the screen's add button and types the text into the dialog it shows. */
    protected static Dialog add(Activity screen, String text) {
        screen.findViewById(R.id.ivCreateAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNumbers)).setText(text);
        return dialog;
    }

    /** Taps the dialog's save; returns the toast then shown, or null when the errors dialog shows. */
    protected static String saved(Dialog dialog) {
        ShadowToast.reset();
        dialog.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
