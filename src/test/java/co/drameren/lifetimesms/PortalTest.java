package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Login;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.ApiServer;

/**
 * Base of the tests that use the web API: the stand-in in stubs/api runs in-process, started once per
 * JVM and reseeded before each test, and the app's base URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    protected static ApiServer api;

    @Before
    public void startApi() throws IOException {
        if (api == null) {
            api = ApiServer.start(0);
        }
        api.store().reset();
        System.setProperty("lifetimesms.api.url", api.baseUrl());
    }

    /** Runs the main looper, where the API's replies arrive, until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in on the launcher as a user does and returns the Intent it then started (Home). */
    protected static Intent signIn(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in and starts Home from the Intent that Login started. */
    protected static Home signInHome(String username, String password) {
        Home home = Robolectric.buildActivity(Home.class, signIn(username, password)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks the view and starts the screen that the click opened, with the click's Intent. */
    protected static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) {
        // the screens ignore taps within 500 ms of the clock's start (their double-tap guard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        from.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("the click opened " + next + ", not " + screen.getName());
        }
        T started = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Waits for the errors dialog (BaseActivity.errorsDialog) and returns the messages it lists. */
    protected static List<String> errorsShown() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        List<String> errors = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            errors.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return errors;
    }

    /** Swipes the list's row open and taps the strip it uncovers (SwipeOnItemTouchAdapter). */
    protected static void swipeAndTapHidden(RecyclerView rv, int row) {
        View item = rv.getChildAt(row);
        float y = item.getTop() + item.getHeight() / 2f;
        float right = rv.getWidth() - 10;
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 60, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(rv, MotionEvent.ACTION_UP, right - 400, y);
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_UP, right, y);
    }

    private static void touch(RecyclerView rv, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        rv.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Answers Yes on the confirmation the screen shows. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    /** The row the stand-in stored last in the table (the seed holds earlier ones). */
    protected static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = api.store().table(table);
        return rows.get(rows.size() - 1);
    }
}
