package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import android.app.Dialog;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalTest {

    @Test
    public void rightPasswordKeepsTheSignInAndOpensHome() {
        Intent next = signIn("customer", "customer123");
        assertEquals("co.drameren.lifetimesms.Activities.Home", next.getComponent().getClassName());
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        assertTrue(tinyDB.getBoolean("LoggedIn"));
        LoginResponse data = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        assertEquals("customer", data.getUser().getUsername());
        assertTrue(api.store().session(data.getUser().getApiSessionId()) != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("customer");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
        Dialog errors = ShadowDialog.getLatestDialog();
        RecyclerView rv = errors.findViewById(R.id.rvErrors);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", new TinyDB(login).getString("LoginData"));
    }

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
