package co.drameren.lifetimesms.Activities.PackagesAndOrders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.AllPackagesActivity;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments.SelectUsersDialogForPackages;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The way into the packages and orders screens, their user picker and the session-expiry check. */
public abstract class PackagesTest extends PortalTest {

    /** Signs in (password: the username + "123") and opens Home's Packages & Orders tile. */
    protected static PackagesAndOrdersActivity hub(String user) {
        Home home = signInHome(user, user + "123");
        // Home ignores taps within 500 ms of the clock's start as double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(home, R.id.llPackgesAndOrders, PackagesAndOrdersActivity.class);
    }

    /** The hub's Packages card, then the card of one listing; returns once its first page shows. */
    protected static <T extends Activity> T listing(String user, int card, Class<T> screen) {
        return listed(follow(follow(hub(user), R.id.cvPackages, AllPackagesActivity.class), card, screen));
    }

    /** Waits for the list's first page (the screen asks twice: onCreate and onResume). */
    protected static <T extends Activity> T listed(T screen) {
        RecyclerView rv = screen.findViewById(R.id.rvAccounts);
        idleUntil(() -> rv.getAdapter() != null);
        settle();
        return screen;
    }

    /** In a package form: opens the user picker, picks its first user with access Read, then OK. */
    protected static void pickFirstUser(AppCompatActivity host, View form) {
        form.findViewById(R.id.tvAsignUsers).performClick();
        View picker = dialog(host, SelectUsersDialogForPackages.TAG);
        RecyclerView rv = picker.findViewById(R.id.rvContacts);
        idleUntil(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rv.getChildAt(0).findViewById(R.id.rbRead).performClick();
        picker.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog is the session-expired one (sign in again). */
    protected static boolean expiredShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView yes = d == null ? null : d.findViewById(R.id.btnYes);
        return d.isShowing() && yes != null && yes.getText().toString()
                .equals(RuntimeEnvironment.getApplication().getString(R.string.session_sign_in_again));
    }
}
