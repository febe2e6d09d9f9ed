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
import java.util.Calendar;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SingleSMS screen = follow(home, R.id.fab, SingleSMS.class);
        // the sender is picked from the user's approved masks
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner)).getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.etSender).getVisibility());
        assertEquals("1 1 0.5 499.5", send(screen, "923001234567", "Hello from the shop"));
        confirm(screen);

        Map<String, Object> log = logs().get(0);
        assertEquals("923001234567 DEMOSHOP text Hello from the shop jazz Jazz Gateway 1",
                log.get("to") + " " + log.get("from") + " " + log.get("type") + " " + log.get("message") + " "
                        + log.get("operator") + " " + log.get("channel") + " " + log.get("status"));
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
        assertEquals("1 2 1 499", send(screen, "923011234567", "آ".repeat(80)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();

        screen.findViewById(R.id.rbVoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnSend).performClick();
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
        api.store().find("users", 2).put("voice_message", 0L);
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        screen.findViewById(R.id.rbVoice).performClick();
        assertEquals("You are not allowed to send voice messages!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.llVoices).getVisibility());
    }

    @Test
    public void senderIsTypedWithOpenMasking() {
        SingleSMS admin = open("admin", R.id.cvSingleSMS, SingleSMS.class);
        assertEquals(View.GONE, admin.findViewById(R.id.spinner).getVisibility());
        type(admin.getWindow().getDecorView(), R.id.etSender, "MYBRAND");
        send(admin, "923451234567", "Hi");
        confirm(admin);
        assertEquals("MYBRAND telenor", logs().get(0).get("from") + " " + logs().get(0).get("operator"));
    }

    @Test
    public void cancelSendsNothing() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        send(screen, "923001234567", "Hi");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logs().isEmpty());
        assertEquals(500L, api.store().find("users", 2).get("sms"));
    }

    @Test
    public void emptyNumberOrMessageIsRefusedOnTheDevice() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Hi");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please type a valid number", ShadowToast.getTextOfLatestToast());
        type(screen.getWindow().getDecorView(), R.id.etNumber, "923001234567");
        type(screen.getWindow().getDecorView(), R.id.etMessage, "");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Type a valid message.", ShadowToast.getTextOfLatestToast());
        assertTrue(api.store().table("quotes").isEmpty());
    }

    @Test
    public void standInRefusesBeyondTheBalanceAndForeignSenders() {
        api.store().find("users", 2).put("sms", 1L);
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        type(screen.getWindow().getDecorView(), R.id.etNumber, "923001234567");
        type(screen.getWindow().getDecorView(), R.id.etMessage, "x".repeat(400));
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Insufficient balance: this send costs 1.5, your balance is 1", errors().get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // the mask was withdrawn after sign-in
        api.store().find("masks", 2).put("approve", 0L);
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Hi");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please select one of your masks as the sender", errors().get(0));
    }

    @Test
    public void confirmAfterTheSessionEndedAsksToSignInAgain() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        send(screen, "923001234567", "Hi");
        api.store().closeSession(api.store().find("users", 2).get("api_session_id").toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        assertTrue(logs().isEmpty());
    }

    /** The stand-in's parts agree with the screen's counter: text 160 / 153, unicode 70 / 67, specials twice. */
    @Test
    public void partsAgreeWithTheScreensCounter() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        List<String> shown = new ArrayList<>();
        for (String sample : new String[]{"T160", "T161", "{80", "{81", "T459", "T460", "U70", "U71", "U137", "U138"}) {
            boolean unicode = sample.startsWith("U");
            screen.findViewById(unicode ? R.id.rbUnicode : R.id.rbText).performClick();
            String message = (sample.startsWith("{") ? "{" : "a").repeat(Integer.parseInt(sample.substring(1)));
            String parts = send(screen, "923001234567", message).split(" ")[1];
            shown.add(((TextView) screen.findViewById(R.id.tvCount)).getText() + "=" + parts);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        }
        assertEquals(Arrays.asList("1=1", "2=2", "1=1", "2=2", "3=3", "4=4", "1=1", "2=2", "2=2", "3=3"), shown);
    }

    /** G5, G6: today later and years ahead can be picked; the 24-hour time is shown and sent as picked. */
    @Test
    public void scheduleTodayOrLaterIsSentAsPicked() {
        SingleSMS screen = open("customer", R.id.cvSingleSMS, SingleSMS.class);
        Calendar later = Calendar.getInstance();
        later.set(2031, Calendar.MARCH, 4);
        assertEquals("04-03-2031 15:30:00", schedule(screen, later, 15, 30));
        Calendar today = Calendar.getInstance();
        String day = String.format("%1$td-%1$tm-%1$tY", today);
        assertEquals(day + " 23:59:00", schedule(screen, today, 23, 59));
        send(screen, "923001234567", "See you tonight");
        confirm(screen);
        String stamp = String.format("%1$tY-%1$tm-%1$td", today);
        assertEquals(stamp + " 23:59:00 0", logs().get(0).get("created_at") + " " + logs().get(0).get("status"));
    }
}
