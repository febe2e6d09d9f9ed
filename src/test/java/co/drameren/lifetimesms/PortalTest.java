package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Login;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
