/*
 * Opens registration from the Login screen and checks the sign-up flow against the fake API. A
 * good form leads to the verification step, and entering the stored code signs the new user in; an
 * invalid email, a taken username and a wrong code are each refused. fill builds a fresh Login and
 * RegisterUser every time. It types a fixed name, phone and password with the given email and
 * username, then submits.
 */
package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterUserTest extends PortalTest {

    private static RegisterUser fill(String email, String username) {
        RegisterUser screen = follow(Robolectric.buildActivity(Login.class).setup().get(), R.id.tvRegister, RegisterUser.class);
        ((EditText) screen.findViewById(R.id.etName)).setText("New Shop");
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etPhone)).setText("923001110003");
        ((EditText) screen.findViewById(R.id.etUsername)).setText(username);
        ((EditText) screen.findViewById(R.id.etPassword)).setText("newshop123");
        screen.findViewById(R.id.btnRegister).performClick();
        return screen;
    }

    @Test
    public void signsUpVerifiesTheCodeAndIsSignedIn() {
        RegisterUser screen = fill("owner@newshop.example", "newshop");
        idleUntil(() -> screen.findViewById(R.id.llVerification).getVisibility() == View.VISIBLE);
        // The code to enter is read from the new user's row in the store, found by username.
        Map<String, Object> user = api.store().where("users", "username", "newshop").get(0);
        ((EditText) screen.findViewById(R.id.etCode)).setText("" + user.get("verification_code"));
        screen.findViewById(R.id.btnVerify).performClick();
        // Verification ends by starting Home. After that the app's TinyDB holds LoggedIn true and
        // the login data, and the session id in that data maps to the same stored user.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TinyDB tinyDB = new TinyDB(screen);
        assertTrue(tinyDB.getBoolean("LoggedIn"));
        LoginResponse data = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        assertEquals("newshop", data.getUser().getUsername());
        assertEquals(user, api.store().session(data.getUser().getApiSessionId()));
    }

    @Test
    public void wrongCodeTakenUsernameAndInvalidEmailAreRefused() {
        // An email with nothing after the @ is refused on the screen with a toast. A taken
        // username reaches the server and comes back as one error.
        fill("owner@", "newshop");
        assertEquals("Invalid email!.", ShadowToast.getTextOfLatestToast());
        fill("owner@newshop.example", "customer");
        assertEquals(List.of("The username has already been taken."), errors());

        RegisterUser screen = fill("owner@newshop.example", "newshop");
        idleUntil(() -> screen.findViewById(R.id.llVerification).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.etCode)).setText("1");
        screen.findViewById(R.id.btnVerify).performClick();
        assertEquals(List.of("The verification code is invalid."), errors());
    }
}
