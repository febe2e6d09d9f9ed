/*
 * Walks the password reset from Login's forgot link through code entry to a new password and a
 * fresh sign-in. requestCode submits a username and returns the started Intent, which carries
 * EMAIL, USERNAME and the code as TOKEN. code reads the reset_code the server stored for user 2,
 * and enter types a code and returns whatever activity that started. Robolectric records started
 * Intents instead of launching them, so each next screen is built from the captured Intent.
 */
package co.drameren.lifetimesms.Activities.ForgetPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends PortalTest {

    /** Login's link, then the username sent for a code; returns the Intent of the next screen. */
    private static Intent requestCode(String username) {
        ForgetPassword forgot = follow(Robolectric.buildActivity(Login.class).setup().get(),
                R.id.tvForgetPassword, ForgetPassword.class);
        ((EditText) forgot.findViewById(R.id.etEmail)).setText(username);
        forgot.findViewById(R.id.btnSubmit).performClick();
        // A toast appears for both outcomes. When the username is unknown no activity is started,
        // and the returned Intent is null.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(forgot).getNextStartedActivity();
    }

    private static long code() {
        // The code is kept as a Long on user 2, the customer.
        return (Long) api.store().find("users", 2).get("reset_code");
    }

    /** Types the code on the verification screen and returns the screen it opened, if any. */
    private static Intent enter(ForgetPassCodeVerification screen, String code) {
        ((EditText) screen.findViewById(R.id.edit_text_placeholder)).setText(code);
        // No submit click is made: the screen reacts to the typed text by itself, and 300 ms of
        // idling is enough to see whether it opened the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void codeIsSentForTheUsername() {
        Intent next = requestCode("customer");
        assertEquals("A verification code has been sent to your email", ShadowToast.getTextOfLatestToast());
        assertEquals(ForgetPassCodeVerification.class.getName(), next.getComponent().getClassName());
        // EMAIL holds "2", matching the customer's id in users, not an address.
        assertEquals("2", next.getStringExtra("EMAIL"));
        assertEquals("customer", next.getStringExtra("USERNAME"));
        // The int extra is widened to long to match the stored Long code.
        assertEquals(code(), next.getIntExtra("TOKEN", 0));
    }

    @Test
    public void unknownUsernameIsRefused() {
        assertNull(requestCode("nobody"));
        assertEquals("No account has this username", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneLeadsToANewPassword() {
        ForgetPassCodeVerification screen = Robolectric.buildActivity(ForgetPassCodeVerification.class,
                requestCode("customer")).setup().get();
        assertEquals("customer", ((TextView) screen.findViewById(R.id.text_email)).getText().toString());
        ((EditText) screen.findViewById(R.id.edit_text_placeholder)).setText("12");
        // A two-digit code is refused on submit with the wrong-code banner.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_wrong_code).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A six-digit code certain to differ from the real one: 222222 if the stored code is
        // 111111, otherwise 111111. It must open nothing.
        assertNull(enter(screen, code() == 111111 ? "222222" : "111111"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_wrong_code).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The correct code opens the new-password screen without any click, carrying EMAIL again.
        Intent next = enter(screen, "" + code());
        assertEquals("2", next.getStringExtra("EMAIL"));
        ForgetPassNewPass newPass = Robolectric.buildActivity(ForgetPassNewPass.class, next).setup().get();
        ((EditText) newPass.findViewById(R.id.etPassword)).setText("fresh123");
        ((EditText) newPass.findViewById(R.id.etConfirmPassword)).setText("fresh124");
        newPass.findViewById(R.id.btnUpdate).performClick();
        // Mismatched entries are refused with a toast and no server call. After the fix the screen
        // goes back to Login.
        assertEquals("Passwords dos'nt match!", ShadowToast.getTextOfLatestToast());
        ((EditText) newPass.findViewById(R.id.etConfirmPassword)).setText("fresh123");
        newPass.findViewById(R.id.btnUpdate).performClick();
        idleUntil(() -> shadowOf(newPass).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(newPass).getNextStartedActivity().getComponent().getClassName());

        // Signing in with the new password reaches Home, which shows the server kept it.
        assertEquals("co.drameren.lifetimesms.Activities.Home",
                signIn("customer", "fresh123").getComponent().getClassName());
    }

    @Test
    public void codeAskedForAgainComesBackToTheVerification() {
        ForgetPassCodeVerification screen = Robolectric.buildActivity(ForgetPassCodeVerification.class,
                requestCode("customer")).setup().get();
        // text_no_code opens NoCodeActivity prefilled with the username. Submitting finishes it
        // with RESULT_OK, an EMAIL extra and a TOKEN that matches the stored code read afterwards.
        screen.findViewById(R.id.text_no_code).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        NoCodeActivity noCode = Robolectric.buildActivity(NoCodeActivity.class, ask).setup().get();
        assertEquals("customer", ((TextView) noCode.findViewById(R.id.edit_email)).getText().toString());
        noCode.findViewById(R.id.btnSubmit).performClick();
        idleUntil(noCode::isFinishing);
        Intent result = shadowOf(noCode).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(noCode).getResultCode());
        assertEquals("2", result.getStringExtra("EMAIL"));
        assertEquals(code(), result.getIntExtra("TOKEN", 0));

        // The result is handed back by hand. The verification screen keeps the username and
        // accepts the code it delivered.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, result);
        assertEquals("customer", ((TextView) screen.findViewById(R.id.text_email)).getText().toString());
        assertEquals("2", enter(screen, "" + code()).getStringExtra("EMAIL"));
    }
}
