/*
 * Runs the same step on all five sending screens. onEachScreen signs in once, opens each screen
 * from its SMS menu card in turn, collects the step's string, and presses back before moving to
 * the next card. The two tests use it to check that a chosen template fills the message box and
 * that a picked date and time are shown the same way on every screen.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.drameren.lifetimesms.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The jobs every sending screen offers: templates and scheduling. */
public class SmsMenuTest extends SmsScreenTest {

    /**
     * Paired by index with SCREENS: the card at i opens the screen class at i, so both lists must
     * keep the same order and length.
     */
    private static final int[] CARDS = {R.id.cvSingleSMS, R.id.cvBulkSMS, R.id.cvFileToSms, R.id.cvSmsToContacts, R.id.cvGroupedSMS};
    private static final List<Class<? extends AppCompatActivity>> SCREENS = Arrays.asList(SingleSMS.class, BulkSMS.class,
            FileToSms.class, SmsToContacts.class, GroupedSMS.class);

    /** Opens each sending screen from the menu, reads what the step gives, and goes back. */
    private interface Step {
        String on(AppCompatActivity screen);
    }

    private static List<String> onEachScreen(Step step) {
        SmsMenu menu = follow(signInHome("customer", "customer123"), R.id.llSmsMenu, SmsMenu.class);
        List<String> results = new ArrayList<>();
        for (int i = 0; i < CARDS.length; i++) {
            AppCompatActivity screen = follow(menu, CARDS[i], SCREENS.get(i));
            results.add(step.on(screen));
            // Back returns to the same menu activity, from which the next iteration opens its
            // card.
            screen.findViewById(R.id.ivBack).performClick();
        }
        return results;
    }

    @Test
    public void chosenTemplateFillsTheMessage() {
        List<String> messages = onEachScreen(screen -> {
            screen.findViewById(R.id.btnTemplates).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spinnerTemplates)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.findViewById(R.id.tvConfirm).performClick();
            return ((TextView) screen.findViewById(R.id.etMessage)).getText().toString();
        });
        assertEquals(Collections.nCopies(5, "Our big sale starts today, 20% off everything."), messages);
    }

    /** A time later today can be picked, and it is shown (and sent) in 24 hours. */
    @Test
    public void pickedDateTimeIsShownAsPicked() {
        Calendar day = Calendar.getInstance();
        // Formats today as two-digit day, two-digit month and four-digit year, followed by the
        // picked 23:59 and zero seconds in 24-hour form.
        String expected = String.format("%1$td-%1$tm-%1$tY 23:59:00", day);
        assertEquals(Collections.nCopies(5, expected), onEachScreen(screen -> schedule(screen, day, 23, 59)));
    }
}
