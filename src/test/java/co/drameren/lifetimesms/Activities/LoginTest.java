/*
 * Checks the sign-in screen in several cases: password sign-in against the server, refusals on the
 * device and by the server, the redirect of a user already signed in, an unreachable server,
 * fingerprint sign-in, and the links to other screens. Successful paths are judged by what Login
 * leaves behind: the intent it started, the LoggedIn flag and LoginData in TinyDB, and the session
 * held in the server's store. The fingerprint test runs a full cycle: sign in with the switch on,
 * sign out through Home, then sign in again after a passed biometric prompt. Biometric permission
 * is granted before each test, and the API address property is cleared after each.
 */
package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.content.Intent;
import androidx.appcompat.widget.SwitchCompat;

import co.drameren.lifetimesms.Activities.ForgetPassword.ForgetPassword;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalTest {

    @Test
    public void rightPasswordKeepsTheSignInAndOpensHome() {
        // signIn fills and submits the form and returns the intent that Login started.
        Intent next = signIn("customer", "customer123");
        assertEquals("co.drameren.lifetimesms.Activities.Home", next.getComponent().getClassName());
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        assertTrue(tinyDB.getBoolean("LoggedIn"));
        LoginResponse data = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        assertEquals("customer", data.getUser().getUsername());
        // A session under the stored id must exist in the server's store.
        assertTrue(api.store().session(data.getUser().getApiSessionId()) != null);
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals("customer", text(home, R.id.tvUsername));
        // The credits shown come from the sign-in data alone, since Home is built straight from
        // the returned intent.
        assertEquals("500 PKR", text(home, R.id.tvSmsCredit));
        assertEquals("20 Minutes", text(home, R.id.tvMinutesCredit));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Login login = typed("customer", "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // errors() shows the server's message word for word.
        assertEquals(List.of("Invalid username or password"), errors());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // A failed sign-in stores nothing, so LoginData stays the empty string.
        assertEquals("", new TinyDB(login).getString("LoginData"));
    }

    /** The device grants the permissions of the manifest at install; Robolectric grants none by itself. */
    @Before
    public void grantBiometricPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    }

    @After
    public void resetApiUrl() {
        // Only unreachableServerShowsToast sets this property; clearing it keeps later tests on
        // the default server address.
        System.clearProperty("lifetimesms.api.url");
    }

    @Test
    public void signedInUserGoesStraightToHome() {
        // The flag alone is enough; no stored user and no server call are needed for the redirect.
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
        // Points the app at port 1 on the loopback address, where the request cannot connect.
        System.setProperty("lifetimesms.api.url", "http://127.0.0.1:1/api/");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("admin");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        // The request runs off the main thread in real time, so the loop sleeps and drains the
        // main looper until a toast shows, at most 1000 rounds of 10 ms, about 10 seconds.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Can't connect to server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingerprintSignsInTheUserWhoSwitchedItOn() {
        Login login = typed("customer", "customer123");
        // Before a sign-in with the switch on, the fingerprint button stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.btnFingerprint).getVisibility());
        ((SwitchCompat) login.findViewById(R.id.swFingerprint)).setChecked(true);
        // Signing in with the switch on is what records this user for fingerprint sign-in.
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Home home = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TinyDB tinyDB = new TinyDB(home);
        idleUntil(() -> !tinyDB.getString("UserData").isEmpty());
        String session = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class).getUser().getApiSessionId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past Home's double-tap guard
        // Signs out through Home, so the next Login starts signed out but still offers fingerprint
        // sign-in.
        home.findViewById(R.id.llLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        idleUntil(() -> api.store().session(session) == null);

        // Builds Login from the intent that Home started at sign-out.
        Login again = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.btnFingerprint).performClick();
        // Completes the current biometric prompt as if the finger matched.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tinyDB.getBoolean("LoggedIn"));
        // The session closed at sign-out is open again under the same id, for the customer.
        assertEquals("customer", api.store().session(session).get("username"));
    }

    @Test
    public void fingerprintWithoutSensorIsRefusedOnTheDevice() {
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putBoolean(Constants.FingerPrintEnabled, true);
        // Stored by hand so that Login finds a fingerprint user without a real sign-in; only
        // username and api_session_id are given.
        tinyDB.putString("UserData", "{\"username\":\"customer\",\"api_session_id\":\"x\"}");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowBiometricManager sensor = Shadow.extract(login.getSystemService(android.hardware.biometrics.BiometricManager.class));
        // Set after setup but before the click, so the sensor check that matters is the one made
        // when the button is tapped.
        sensor.setCanAuthenticate(false);
        login.findViewById(R.id.btnFingerprint).performClick();
        assertEquals("This device has no fingerprint sensor.", ShadowToast.getTextOfLatestToast());
        // When the check fails, no biometric prompt is created.
        assertEquals(null, ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void linksOpenForgotPasswordAndRegistration() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvForgetPassword).performClick();
        assertEquals(ForgetPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterUser.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static Login typed(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        return login;
    }
}
