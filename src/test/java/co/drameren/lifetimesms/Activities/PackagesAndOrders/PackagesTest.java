package co.drameren.lifetimesms.Activities.PackagesAndOrders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.AllPackagesActivity;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments.SelectUsersDialogForPackages;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The way into the packages and orders screens, and what their lists show. */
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

    /** Lets replies still on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the dialog fragment shown under the tag. */
    protected static View dialog(AppCompatActivity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getView();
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

    /** Whether the latest dialog is the errors dialog. */
    protected static boolean errorsShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.rvErrors) != null;
    }

    /** Whether the latest dialog is the session-expired one (sign in again). */
    protected static boolean expiredShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView yes = d == null ? null : d.findViewById(R.id.btnYes);
        return d.isShowing() && yes != null && yes.getText().toString()
                .equals(RuntimeEnvironment.getApplication().getString(R.string.session_sign_in_again));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the view id in the list's rows on screen. */
    protected static List<String> rows(RecyclerView rv, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Scrolls to the list's end, which asks for the next page. */
    protected static void scrollToEnd(RecyclerView rv) {
        rv.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row open and taps its hidden strip; then taps Yes on the dialog that opened. */
    protected static void swipeDelete(RecyclerView rv, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        float y = rv.getChildAt(row).getTop() + 5;
        int w = rv.getWidth();
        touch(rv, MotionEvent.ACTION_DOWN, w - 20, y);
        touch(rv, MotionEvent.ACTION_MOVE, w - 60, y);
        touch(rv, MotionEvent.ACTION_MOVE, w - 150, y);
        touch(rv, MotionEvent.ACTION_UP, w - 150, y);
        touch(rv, MotionEvent.ACTION_DOWN, w - 5, y);
        touch(rv, MotionEvent.ACTION_UP, w - 5, y);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }
}
