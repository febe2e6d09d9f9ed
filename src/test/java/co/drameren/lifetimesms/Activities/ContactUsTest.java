/*
 * Drives the contact screen reached from Home's ll4 tile. Each test signs in as the customer,
 * fills the four fields through send, clicks the send container, then checks the latest toast and
 * the server's contact_messages table. A valid form gets a thank-you toast and one stored row. An
 * invalid email or a blank message is refused with the screen's own toast, and nothing is stored.
 */
package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends PortalTest {

    private ContactUs open() {
        return follow(signInHome("customer", "customer123"), R.id.ll4, ContactUs.class);
    }

    private static void send(ContactUs screen, String name, String email, String phone, String message) {
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) screen.findViewById(R.id.editText)).setText(message);
        screen.findViewById(R.id.container_message).performClick();
    }

    @Test
    public void sendsTheMessageAndTheServerKeepsIt() {
        ContactUs screen = open();
        send(screen, "Demo Customer", "customer@shop.example", "923001110002", "Please call me back.");
        // The reply comes back after the click, so the looper is idled until some toast exists
        // before its text is read.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for contacting us, we will get back to you soon", ShadowToast.getTextOfLatestToast());
        Map<String, Object> kept = api.store().table("contact_messages").get(0);
        // The customer is user 2, so the stored row carries user_id 2 as a Long.
        assertEquals(2L, kept.get("user_id"));
        assertEquals("Please call me back.", kept.get("message"));
    }

    @Test
    public void invalidEmailOrEmptyFieldIsRefusedOnTheDevice() {
        ContactUs screen = open();
        send(screen, "Demo Customer", "not-an-email", "923001110002", "Hello");
        // No idle is needed here: the refusal toast is already shown when the click returns.
        assertEquals("Invalid email!.", ShadowToast.getTextOfLatestToast());
        // A message of a single space counts as empty. The table stays at zero rows, so neither
        // refused attempt reached the server.
        send(screen, "Demo Customer", "customer@shop.example", "923001110002", " ");
        assertEquals("Please enter any message or suggestion.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.store().table("contact_messages").size());
    }
}
