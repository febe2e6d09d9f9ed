/*
 * Checks sending to saved groups. compose seeds a group row for user 2, opens the screen and types
 * the message, and pickGroup filters the groups dialog down to one group and accepts it. Sending
 * then shows the processing dialog and the quote as on the other screens. A refused or cancelled
 * send must leave the screen able to send again.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Fragments.GroupsDialog;
import co.drameren.lifetimesms.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupedSMSTest extends SmsScreenTest {

    /** Searches the groups dialog for the term and picks the one group found. */
    private static void pickGroup(GroupedSMS screen, String term) {
        screen.findViewById(R.id.tvContacts).performClick();
        View groups = dialog(screen, GroupsDialog.TAG);
        // Waits for the two group rows before searching, so the search filters a list that has
        // loaded.
        RecyclerView rv = rows(groups.findViewById(R.id.rvContacts), 2);
        ((SearchView) groups.findViewById(R.id.svMembers)).setQuery(term, true);
        // The filter applies asynchronously, so this idles until exactly one row is left.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();
        groups.findViewById(R.id.btnOk).performClick();
    }

    private static GroupedSMS compose() {
        Map<String, Object> group = new HashMap<>(Map.of("user_id", 2L, "name", "Suppliers", "total_members", 0L));
        api.store().insert("groups", group);
        GroupedSMS screen = open("customer", R.id.cvGroupedSMS, GroupedSMS.class);
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Closed on Friday");
        return screen;
    }

    @Test
    public void pickedGroupsAreProcessedAndSent() {
        GroupedSMS screen = compose();
        pickGroup(screen, "cust");
        assertEquals("1 groups selected", ((TextView) screen.findViewById(R.id.tvContacts)).getText().toString());
        screen.findViewById(R.id.btnSend).performClick();
        // Waits until the processing dialog's first poll shows a traffic of 1, before the quote
        // appears.
        idleUntil(() -> "1".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTraffic)).getText()));
        // The picked group yields two recipients, each of one part at 0.5.
        assertEquals("2 1 1 499", quote());
        confirm(screen);
        assertEquals(2, logs().size());
        assertEquals("923011234567", logs().get(1).get("to"));
    }

    /** A refused send leaves no dialog up, and after Cancel the same screen sends again. */
    @Test
    public void refusedSendLeavesTheScreenUsableAndASecondSendWorks() {
        GroupedSMS screen = compose();
        screen.findViewById(R.id.btnSend).performClick();
        // With no group picked, the screen refuses on the device with a toast, before any dialog
        // or request.
        assertEquals("Please select at least 1 group", ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        pickGroup(screen, "cust");
        screen.findViewById(R.id.btnSend).performClick();
        quote();
        // Cancelling the quote returns to the screen, and the second Send shows the same quote, so
        // nothing was charged.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("2 1 1 499", quote());
    }
}
