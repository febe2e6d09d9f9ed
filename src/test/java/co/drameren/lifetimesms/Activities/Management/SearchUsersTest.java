/*
 * Tests the account picker an admin reaches from the new-mask form's user field. Its rows show an
 * account's credits, and each row's edit dialog either saves the account or stays open when the
 * save is refused. accountRow drives the mask screen, the form and the picker to the first account
 * row, and editAccount changes one field through that row's dialog.
 */
package co.drameren.lifetimesms.Activities.Management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.CreateMaskDialog;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchUsersTest extends ManagementScreens {

    /** The account row of the picker that an admin opens from the new mask's user field. */
    private static View accountRow() {
        // Assignment must be switched on before the user field is tapped. The picker is then built
        // from the Intent the mask screen started, and its row 0 is the customer account, id 2.
        MaskManagement masks = fromHome("admin", "admin123", R.id.ll1, MaskManagement.class);
        masks.findViewById(R.id.ivCreateAccount).performClick();
        View form = form(masks, CreateMaskDialog.TAG);
        ((SwitchCompat) form.findViewById(R.id.switchAssignUser)).setChecked(true);
        form.findViewById(R.id.etUser).performClick();
        SearchUsers users = Robolectric.buildActivity(SearchUsers.class, shadowOf(masks).getNextStartedActivity()).setup().get();
        return row(rows(users.findViewById(R.id.rvAccounts), 1), 0);
    }

    private static Dialog editAccount(View row, String field, String value) {
        row.findViewById(R.id.tvUpdate).performClick();
        // The edit dialog is found as the one holding the SMS credit type field. Any field other
        // than name edits the username, and the dialog's own tvUpdate saves.
        Dialog dialog = dialogWith(R.id.etSmsCreditType);
        ((EditText) dialog.findViewById(field.equals("name") ? R.id.etName : R.id.etUsername)).setText(value);
        dialog.findViewById(R.id.tvUpdate).performClick();
        return dialog;
    }

    @Test
    public void rowShowsTheCreditsAndItsEditSavesTheAccount() {
        // The row shows username customer with 500 SMS and 20 minutes of credit. Saving a new name
        // writes it to user 2 and closes the dialog.
        View row = accountRow();
        assertEquals("customer", text(row, R.id.tvUsername));
        assertEquals("500", text(row, R.id.tvSmsCredit));
        assertEquals("20", text(row, R.id.tvMinutesCredit));
        Dialog dialog = editAccount(row, "name", "Demo Buyer");
        idleUntil(() -> "Account updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Demo Buyer", api.store().find("users", 2).get("name"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void takenUsernameIsRefusedAndTheEditStaysOpen() {
        // Taking admin's username is refused with one error. The dialog stays open for another
        // try, and the stored username is unchanged.
        Dialog dialog = editAccount(accountRow(), "username", "admin");
        assertEquals(List.of("The username has already been taken."), errors());
        assertTrue(dialog.isShowing());
        assertEquals("customer", api.store().find("users", 2).get("username"));
    }
}
