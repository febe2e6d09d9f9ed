/*
 * Tests the admin's special-numbers list, opened from the special-numbers card in Extras.
 * openAsAdmin fills the screen and rv fields. The create and edit form is a DialogFragment tagged
 * CreateMaskDialog, found by dialog and awaited by form; save clicks it and waits for either
 * outcome. Tests cover paging and search, creating a number for a user picked on SearchUsers,
 * editing a prefilled form, the form after the activity is rebuilt, swipe delete and server
 * validation messages. Each is checked against the special_numbers table.
 */
package co.drameren.lifetimesms.Activities.Extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.SearchUsers;
import co.drameren.lifetimesms.ListingTest;
import co.drameren.lifetimesms.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpecialNumbersListingTest extends ListingTest {

    private SpecialNumbersListing screen;
    private RecyclerView rv;

    private void openAsAdmin() {
        screen = open("admin", "admin123", R.id.llExtras, Extras.class, R.id.cvSpecialNumbers, SpecialNumbersListing.class);
        rv = screen.findViewById(R.id.rvAccounts);
        idleUntil(() -> rv.getAdapter() != null);
    }

    private String counter() {
        return ((TextView) screen.findViewById(R.id.tvCounter)).getText().toString();
    }

    /** The dialog the screen opened over itself, once its form shows. */
    private View form() {
        // The fragment exists before its form is ready, so the wait also needs llMain to be
        // visible. Reading fields any earlier would miss the record's values.
        idleUntil(() -> dialog() != null && dialog().getView().findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        return dialog().getView();
    }

    private DialogFragment dialog() {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CreateMaskDialog");
    }

    private void save(View form) {
        form.findViewById(R.id.tvCreate).performClick();
        // Either outcome ends the wait: a toast on success, or an rvErrors list in the latest
        // dialog on refusal. The caller asserts which one happened.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
    }

    @Test
    public void listsSearchesAndPages() {
        for (int i = 10; i < 40; i++) {
            // Thirty copies of record 1 are added, numbered 92300555010 to 92300555039. With the 3
            // existing records that makes 33, and the first page shows 25 of them.
            Map<String, Object> row = new HashMap<>(api.store().find("special_numbers", 1));
            row.put("to", "923005550" + i);
            api.store().insert("special_numbers", row);
        }
        openAsAdmin();
        assertEquals("Showing 25 of 33 numbers", counter());
        assertEquals("User: customer", texts(rv, R.id.tvUser).get(0));
        scrollToEnd(rv);
        // Scrolling to the end loads the remaining 8, so the counter reaches 33 of 33.
        idleUntil(() -> rv.getAdapter().getItemCount() == 33);
        assertEquals("Showing 33 of 33 numbers", counter());

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("help", true);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(List.of("To: 923211234567"), texts(rv, R.id.tvTo));
        assertEquals(List.of("Server: Zong Gateway"), texts(rv, R.id.tvServer));
    }

    @Test
    public void createsOneForAUserPickedInSearchUsers() {
        openAsAdmin();
        screen.findViewById(R.id.ivCreateAccount).performClick();
        View form = form();
        ((EditText) form.findViewById(R.id.etNumbers)).setText("923331112223");
        // Tapping the user field starts SearchUsers. The test builds that activity from the
        // captured Intent, picks its first row and confirms, and the form then shows that user's
        // name.
        form.findViewById(R.id.etUser).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        SearchUsers users = Robolectric.buildActivity(SearchUsers.class, pick).setup().get();
        RecyclerView userRows = users.findViewById(R.id.rvAccounts);
        idleUntil(() -> userRows.getAdapter() != null);
        row(userRows, 0).performClick();
        users.findViewById(R.id.ivSelectedUsers).performClick();
        assertEquals("Demo Customer", ((TextView) form.findViewById(R.id.etUser)).getText().toString());

        ((Spinner) form.findViewById(R.id.spinnerOperators)).setSelection(3);
        ((Spinner) form.findViewById(R.id.spinnerServers)).setSelection(2);
        ((EditText) form.findViewById(R.id.etRate)).setText("0.25");
        ((EditText) form.findViewById(R.id.etMessage)).setText("Warehouse");
        save(form);
        assertEquals("Special number added successfully", ShadowToast.getTextOfLatestToast());
        Map<String, Object> added = api.store().where("special_numbers", "to", "923331112223").get(0);
        assertEquals(List.of("customer", "ufone", "Telenor Gateway", "0.25", "Warehouse"), List.of(added.get("username"),
                added.get("operator"), added.get("server"), added.get("rate"), added.get("comment")));
        // After the save the list refreshes to 4 rows.
        idleUntil(() -> rv.getAdapter().getItemCount() == 4);
    }

    @Test
    public void editsOneInItsFilledForm() {
        openAsAdmin();
        // Row 2 is record 3, and its form opens with number 923211234567, owner admin and rate
        // 0.3. Only the comment changes, so operator and server must stay zong and Zong Gateway.
        row(rv, 2).findViewById(R.id.tvUpdate).performClick();
        View form = form();
        assertEquals("923211234567", ((TextView) form.findViewById(R.id.etNumbers)).getText().toString());
        assertEquals("admin", ((TextView) form.findViewById(R.id.etUser)).getText().toString());
        assertEquals("0.3", ((TextView) form.findViewById(R.id.etRate)).getText().toString());
        ((EditText) form.findViewById(R.id.etMessage)).setText("Help desk, second line");
        save(form);
        assertEquals("Special number updated successfully", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> texts(rv, R.id.tvComment).get(2).equals("Comment: Help desk, second line"));
        Map<String, Object> edited = api.store().find("special_numbers", 3);
        assertEquals(List.of("zong", "Zong Gateway"), List.of(edited.get("operator"), edited.get("server")));
    }

    @Test
    public void formTurnedWhileItsServersLoadShowsTheRecordAgain() throws Exception {
        openAsAdmin();
        row(rv, 2).findViewById(R.id.tvUpdate).performClick();
        // Pending transactions are run so the dialog fragment is attached before shownAgain
        // rebuilds the activity. screen is reassigned so form looks in the new activity's fragment
        // manager.
        screen.getSupportFragmentManager().executePendingTransactions();
        screen = shownAgain(screen);
        assertEquals("923211234567", ((TextView) form().findViewById(R.id.etNumbers)).getText().toString());
    }

    @Test
    public void deletesOneBySwipe() {
        openAsAdmin();
        // Swiping row 1 removes record 2, leaving 2 rows.
        swipeAndTapHidden(rv, 1);
        confirm();
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertNull(api.store().find("special_numbers", 2));
        assertEquals("Special number removed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesABadFormWithTheServersMessages() {
        openAsAdmin();
        row(rv, 0).findViewById(R.id.tvUpdate).performClick();
        View form = form();
        ((EditText) form.findViewById(R.id.etNumbers)).setText("923111234567");
        ((EditText) form.findViewById(R.id.etRate)).setText(".");
        save(form);
        assertEquals(List.of("The rate must be a number.", "The number has already been added."), errors());
        assertEquals("923001234567", api.store().find("special_numbers", 1).get("to"));
    }
}
