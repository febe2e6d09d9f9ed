/*
 * Covers the single-number screen: reaching it from the home button and from the SMS menu, the
 * text, unicode and voice types, and a sender chosen from approved masks or typed under open
 * masking. It also covers refusals on the device and by the server, cancel, an expired session,
 * and the part counter. send types the number and message and returns the quote, which each test
 * then confirms or cancels. The seeded customer, user 2, starts with 500 SMS credit and text costs
 * 0.5 per part, so most checks are plain arithmetic on those numbers.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Reports.CreditLogs;
import co.drameren.lifetimesms.Activities.Reports.Reports;
import co.drameren.lifetimesms.Activities.Reports.SMSLogs;
import co.drameren.lifetimesms.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SingleSMSTest extends SmsScreenTest {

    private static String send(SingleSMS screen, String number, String message) {
        type(screen.getWindow().getDecorView(), R.id.etNumber, number);
        type(screen.getWindow().getDecorView(), R.id.etMessage, message);
        screen.findViewById(R.id.btnSend).performClick();
        return quote();
    }

    @Test
    public void textFromHomeButtonIsQuotedThenSentAndLogged() {
        Home home = signInHome("customer", "customer123");
        // Lets a second of delayed work on the home screen finish before the floating button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SingleSMS screen = follow(home, R.id.fab, SingleSMS.class);
        // the sender is picked from the user's approved masks
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner)).getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.etSender).getVisibility());
        // One recipient and one part cost 0.5, leaving 499.5 of 500.
        assertEquals("1 1 0.5 499.5", send(screen, "923001234567", "Hello from the shop"));
        confirm(screen);

        Map<String, Object> log = logs().get(0);
        // The prefix 92300 is logged with the jazz operator, and the sender is the single approved
        // mask.
        assertEquals("923001234567 DEMOSHOP text Hello from the shop jazz Jazz Gateway 1",
                log.get("to") + " " + log.get("from") + " " + log.get("type") + " " + log.get("message") + " "
                        + log.get("operator") + " " + log.get("channel") + " " + log.get("status"));
        // The balance column drops by exactly the quoted cost.
        assertEquals(499.5, api.store().find("users", 2).get("sms"));
        assertEquals("sms sent", api.store().table("credit_logs").get(0).get("type"));

        // the report screens show the send and its cost
        Reports reports = follow(Robolectric.buildActivity(Home.class).setup().get(), R.id.llReports, Reports.class);
        RecyclerView rows = follow(reports, R.id.cvSMSLogs, SMSLogs.class).findViewById(R.id.rvSmsLogs);
        rows(rows, 1);
        assertEquals("923001234567", text(row(rows, 0), R.id.tvPhone));
        RecyclerView credit = follow(reports, R.id.cvCreditLogs, CreditLogs.class).findViewById(R.id.rvAccounts);
        rows(credit, 1);
    }

    @Test
    public void unicodeAndVoiceFromSmsMenu() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        screen.findViewById(R.id.rbUnicode).performClick();
        // Eighty unicode characters exceed the 70 that fit in one part, so there are two parts at
        // 0.5, costing 1.
        assertEquals("1 2 1 499", send(screen, "923011234567", "آ".repeat(80)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();

        screen.findViewById(R.id.rbVoice).performClick();
        // Lets the voice list load, so a voice file is selected before Send.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnSend).performClick();
        // Voice is charged in minutes: a cost of 2 leaves 18, while the SMS balance stays at 500.
        assertEquals("1 1 2 18", quote());
        confirm(screen);
        Map<String, Object> log = logs().get(0);
        assertEquals("voice Offer offer.mp3", log.get("type") + " " + log.get("message") + " " + log.get("path"));
        assertEquals(18L, api.store().find("users", 2).get("minutes"));
        assertEquals(500L, api.store().find("users", 2).get("sms"));
        assertEquals("voice sent", api.store().table("credit_logs").get(0).get("type"));
    }

    @Test
    public void voiceOnlyForUsersWithVoiceMessagesOn() {
        // With voice_message off for user 2, the voice option refuses with a toast and the voices
        // list stays hidden.
        api.store().find("users", 2).put("voice_message", 0L);
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        screen.findViewById(R.id.rbVoice).performClick();
        assertEquals("You are not allowed to send voice messages!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.llVoices).getVisibility());
    }

    @Test
    public void senderIsTypedWithOpenMasking() {
        SingleSMS admin = open("admin", R.id.cvSingleSMS, SingleSMS.class);
        // The admin has no mask spinner, so the sender is typed into etSender.
        assertEquals(View.GONE, admin.findViewById(R.id.spinner).getVisibility());
        type(admin.getWindow().getDecorView(), R.id.etSender, "MYBRAND");
        send(admin, "923451234567", "Hi");
        confirm(admin);
        // The prefix 92345 is logged as telenor, and the typed sender is used as it was entered.
        assertEquals("MYBRAND telenor", logs().get(0).get("from") + " " + logs().get(0).get("operator"));
    }

    @Test
    public void cancelSendsNothing() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        send(screen, "923001234567", "Hi");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logs().isEmpty());
        // Cancel writes no log and leaves the 500 credit untouched.
        assertEquals(500L, api.store().find("users", 2).get("sms"));
    }

    @Test
    public void emptyNumberOrMessageIsRefusedOnTheDevice() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Hi");
        screen.findViewById(R.id.btnSend).performClick();
        // The number is checked first: with a message but no number, only the number toast shows.
        assertEquals("Please type a valid number", ShadowToast.getTextOfLatestToast());
        type(screen.getWindow().getDecorView(), R.id.etNumber, "923001234567");
        type(screen.getWindow().getDecorView(), R.id.etMessage, "");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Type a valid message.", ShadowToast.getTextOfLatestToast());
        // Both refusals happen on the device, so the server never stored a quote.
        assertTrue(api.store().table("quotes").isEmpty());
    }

    @Test
    public void sendTheServerRefusesShowsItsErrors() {
        // With 1 in balance, 400 characters is more than 320, so it needs at least three parts,
        // which is at least 1.5 at 0.5 each.
        api.store().find("users", 2).put("sms", 1L);
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        type(screen.getWindow().getDecorView(), R.id.etNumber, "923001234567");
        type(screen.getWindow().getDecorView(), R.id.etMessage, "x".repeat(400));
        screen.findViewById(R.id.btnSend).performClick();
        // The server's refusal arrives as one error, and no quote row is stored.
        assertEquals(1, errors().size());
        assertTrue(api.store().table("quotes").isEmpty());
    }

    @Test
    public void confirmAfterTheSessionEndedAsksToSignInAgain() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        send(screen, "923001234567", "Hi");
        // Ending the user's API session between the quote and confirm makes the confirm request
        // fail as signed out.
        api.store().closeSession(api.store().find("users", 2).get("api_session_id").toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // btnYes belongs to the prompt that asks the user to sign in again, and nothing is logged.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        assertTrue(logs().isEmpty());
    }

    /**
     * The counter's parts: 160 text characters in one, special characters count twice but a slash
     * once, 70 unicode ones in one and 67 in each part of a longer one.
     */
    @Test
    public void counterCountsTheParts() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        List<String> shown = new ArrayList<>();
        for (String sample : new String[]{"T160", "T161", "{81", "/160", "U71", "U134", "U135"}) {
            screen.findViewById(sample.startsWith("U") ? R.id.rbUnicode : R.id.rbText).performClick();
            // Samples starting with { or / repeat that character, and all others repeat "a", in
            // each case as many times as the number after the first character.
            String message = ("{/".indexOf(sample.charAt(0)) >= 0 ? sample.substring(0, 1) : "a")
                    .repeat(Integer.parseInt(sample.substring(1)));
            type(screen.getWindow().getDecorView(), R.id.etMessage, message);
            shown.add(sample + "=" + ((TextView) screen.findViewById(R.id.tvCount)).getText());
        }
        // Worked counts: {81 is 162 units, so 2 parts; U134 is exactly 2 × 67, so 2 parts, while
        // U135 needs 3.
        assertEquals(Arrays.asList("T160=1", "T161=2", "{81=2", "/160=1", "U71=2", "U134=2", "U135=3"), shown);
    }
}
