package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the sending screens' tests: reaching a screen, the quote dialog, the date-time picker. */
abstract class SmsScreenTest extends PortalTest {

    /** The sending tests read only the logs that their own sends write. */
    @Before
    public void clearSeededLogs() {
        api.store().table("logs").clear();
        api.store().table("credit_logs").clear();
    }

    /** Signs in and opens the screen from the SMS menu card. */
    static <T extends AppCompatActivity> T open(String user, int card, Class<T> screen) {
        Home home = signInHome(user, user + "123");
        return follow(follow(home, R.id.llSmsMenu, SmsMenu.class), card, screen);
    }

    /** Waits for the quote dialog and returns its recipients, parts, cost and balance left. */
    static String quote() {
        View d = dialogWith(R.id.tvRecipient).getWindow().getDecorView();
        return text(d, R.id.tvRecipient) + " " + text(d, R.id.tvMessageCount) + " " + text(d, R.id.tvCost) + " "
                + text(d, R.id.tvRemainingBalance);
    }

    /** Confirms the quote shown and waits until the screen closes with the success toast. */
    static void confirm(AppCompatActivity screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("SMS sent successfully", ShadowToast.getTextOfLatestToast());
    }

    static List<Map<String, Object>> logs() {
        return api.store().table("logs");
    }

    /** The number each logged message went to, in the order they were sent. */
    static List<Object> sentTo() {
        List<Object> to = new ArrayList<>();
        for (Map<String, Object> log : logs()) {
            to.add(log.get("to"));
        }
        return to;
    }

    /**
     * Turns scheduling on, opens the date-time picker, picks the day and time and confirms; returns
     * what the screen shows.
     */
    static String schedule(AppCompatActivity screen, Calendar day, int hour, int minute) {
        ((CompoundButton) screen.findViewById(R.id.switchButton)).setChecked(true);
        screen.findViewById(R.id.tvDateNTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) showing(screen);
        View content = dialog.getWindow().getDecorView();
        find(content, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        find(content, TimePicker.class).setHour(hour);
        find(content, TimePicker.class).setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(screen, R.id.tvDateNTime);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
