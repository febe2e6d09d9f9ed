package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void resetApiUrl() {
        System.clearProperty("lifetimesms.api.url");
    }

    @Test
    public void signedInUserGoesStraightToHome() {
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("LoggedIn", true);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("co.drameren.lifetimesms.Activities.Home",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("admin");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsToast() throws InterruptedException {
        System.setProperty("lifetimesms.api.url", "http://127.0.0.1:1/api/");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("admin");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Can't connect to server", ShadowToast.getTextOfLatestToast());
    }
}
