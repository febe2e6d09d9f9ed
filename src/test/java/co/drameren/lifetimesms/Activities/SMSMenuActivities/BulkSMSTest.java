/*
 * Drives the bulk-number screen end to end against the in-memory API store. Each test seeds rows
 * such as a blacklisted number or a bad word, types numbers and a message through compose, and
 * presses Send. It then checks the quote dialog and the logs that the confirmed send wrote. A
 * quote reads as recipients, parts, cost and balance left, so "2 1 1 499" means two numbers of one
 * part each, costing 1 out of 500.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import co.drameren.lifetimesms.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BulkSMSTest extends SmsScreenTest {

    private static BulkSMS compose(String numbers, String message) {
        BulkSMS screen = open("customer", R.id.cvBulkSMS, BulkSMS.class);
        View root = screen.getWindow().getDecorView();
        type(root, R.id.etNumber, numbers);
        type(root, R.id.etMessage, message);
        return screen;
    }

    /** Duplicates, invalid and blacklisted numbers are left out of the quote and the send. */
    @Test
    public void severalNumbersAreQuotedAndSent() {
        // The blocked number is stored with a space after its first digits, yet 923331234567 typed
        // without the space is still left out of the quote below.
        Map<String, Object> blocked = new HashMap<>(Map.of("user_id", 2L, "phone", "92333 1234567"));
        api.store().insert("blacklist_numbers", blocked);
        // Five entries are split by comma, space and newline: one repeat of 923001234567, the
        // invalid 12345 and the blacklisted number drop out, which leaves two recipients.
        BulkSMS screen = compose("923001234567, 923011234567,923001234567 12345\n923331234567", "Weekend sale");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("2 1 1 499", quote());
        confirm(screen);
        assertEquals(Arrays.asList("923001234567", "923011234567"), sentTo());
        // Both recipients' log rows carry the same message id, so the bulk send is logged as one
        // message.
        assertEquals(logs().get(0).get("messageid"), logs().get(1).get("messageid"));
    }

    @Test
    public void startAndEndLimitSendToThatRange() {
        BulkSMS screen = compose("923001234567,923011234567,923021234567,923031234567", "Weekend sale");
        ((CompoundButton) screen.findViewById(R.id.switchLimit)).setChecked(true);
        // Start 2 and end 3 over four numbers keep the second and third numbers, as the expected
        // recipients show, so the range counts from 1 and includes both ends.
        type(screen.getWindow().getDecorView(), R.id.etStartLimit, "2");
        type(screen.getWindow().getDecorView(), R.id.etEmnLimit, "3");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("2 1 1 499", quote());
        confirm(screen);
        assertEquals(Arrays.asList("923011234567", "923021234567"), sentTo());
    }

    /** A time picked before scheduling was turned off is not sent. */
    @Test
    public void schedulingTurnedOffSendsNow() {
        BulkSMS screen = compose("923001234567", "Weekend sale");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        schedule(screen, day, 15, 30);
        ((CompoundButton) screen.findViewById(R.id.switchButton)).setChecked(false);
        screen.findViewById(R.id.btnSend).performClick();
        quote();
        confirm(screen);
        // Status 1 is what an immediate send logs, as in the single-message test, so the time
        // picked earlier was dropped.
        assertEquals(1L, logs().get(0).get("status"));
    }

    @Test
    public void sendTheServerRefusesShowsItsErrors() {
        Map<String, Object> word = new HashMap<>(Map.of("user_id", 2L, "word", "spam"));
        api.store().insert("badwords", word);
        // The stored bad word is lowercase and the message has it in capitals, yet the send is
        // still refused and no quote row is written.
        BulkSMS screen = compose("923001234567", "Big SPAM offer");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(1, errors().size());
        assertTrue(api.store().table("quotes").isEmpty());
    }
}
