/*
 * Tests the customer's own special-numbers list, reached through the per-user card in Extras.
 * openAsUser stores the screen and its RecyclerView in fields and waits for the adapter, which
 * marks the first load. Tests then cover the one-field add and edit dialog through enter, a swipe
 * delete, validation and a closed server session, checking both the rows shown and the
 * special_numbers table.
 */
package co.drameren.lifetimesms.Activities.Extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.ListingTest;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpecialNumbersListingForUserTest extends ListingTest {

    /**
     * Set by openAsUser; each test calls it before touching screen or rv.
     */
    private SpecialNumbersListingForUser screen;
    private RecyclerView rv;

    private void openAsUser() {
        screen = open("customer", "customer123", R.id.llExtras, Extras.class, R.id.cvSpecialNumbersForUser,
                SpecialNumbersListingForUser.class);
        rv = screen.findViewById(R.id.rvAccounts);
        idleUntil(() -> rv.getAdapter() != null);
    }

    /** Types the number into the add or edit dialog and saves it; returns the dialog. */
    private Dialog enter(String number) {
        // The helper takes the latest dialog, so it must follow the click that opened one. A
        // refused save leaves that same dialog open, so refusesAnEmptyOrInvalidNumber calls enter
        // twice on it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTitle)).setText(number);
        dialog.findViewById(R.id.tvCreate).performClick();
        return dialog;
    }

    @Test
    public void listsAndAddsTheUsersOwnNumbers() {
        openAsUser();
        // The customer starts with two numbers, each shown with a "To: " prefix.
        assertEquals(List.of("To: 923001234567", "To: 923111234567"), texts(rv, R.id.tvTo));
        screen.findViewById(R.id.ivCreateAccount).performClick();
        enter("923451112223");
        idleUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Special number added successfully", ShadowToast.getTextOfLatestToast());
        Map<String, Object> added = api.store().where("special_numbers", "to", "923451112223").get(0);
        // A number added by a customer is stored under user 2 with approve 0.
        assertEquals(List.of(2L, 0L), List.of(added.get("user_id"), added.get("approve")));
    }

    @Test
    public void editsOneInPlace() {
        openAsUser();
        // Row 1's edit dialog is prefilled with that row's number. Saving replaces it at position
        // 1 on screen and in record 2 on the server.
        row(rv, 1).findViewById(R.id.tvUpdate).performClick();
        assertEquals("923111234567", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etTitle)).getText().toString());
        Dialog dialog = enter("923111234568");
        idleUntil(() -> !dialog.isShowing());
        assertEquals("To: 923111234568", texts(rv, R.id.tvTo).get(1));
        assertEquals("923111234568", api.store().find("special_numbers", 2).get("to"));
    }

    @Test
    public void deletesOneBySwipe() {
        openAsUser();
        swipeAndTapHidden(rv, 0);
        confirm();
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertNull(api.store().find("special_numbers", 1));
    }

    @Test
    public void refusesAnEmptyOrInvalidNumber() {
        openAsUser();
        screen.findViewById(R.id.ivCreateAccount).performClick();
        // An empty number is caught by the dialog with a toast. "12ab" goes to the server, and its
        // message appears in the dialog's rvErrors list. The table keeps its 3 records, so neither
        // attempt saved anything.
        enter("");
        assertEquals("Please Enter number.", ShadowToast.getTextOfLatestToast());
        enter("12ab");
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
        assertEquals(List.of("The to must be a valid phone number."), errors());
        assertEquals(3, api.store().table("special_numbers").size());
    }

    @Test
    public void anEndedSessionAsksToSignInAgain() {
        openAsUser();
        TinyDB tinyDB = new TinyDB(screen);
        // The session id is read from the LoginData JSON in TinyDB and closed on the server. The
        // next search must then bring up the sign-in-again dialog, which is told apart from an
        // error dialog by having btnYes and no rvErrors.
        api.store().closeSession(new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class).getUser().getApiSessionId());
        screen.search("", "");
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) == null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
