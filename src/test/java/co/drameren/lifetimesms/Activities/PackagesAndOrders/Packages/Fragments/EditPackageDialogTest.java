/*
 * Drives the branded-package listing as admin through its Edit dialog against the fake API. It
 * checks that the form opens filled from the stored package, that a new price with one picked user
 * is saved to the packages table, and that saving is refused without a user choice or once the
 * package is gone. The edit helper is the shared first step: every check on the form runs on the
 * view it returns.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.BrandedPackageListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesTest;
import co.drameren.lifetimesms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class EditPackageDialogTest extends PackagesTest {

    /** Taps Edit on the listing's row and returns the form it opened. */
    private static View edit(BrandedPackageListing screen, int row) {
        // The listing's rows live in rvAccounts. The row index is a position in that list, so 0
        // and 1 are the first two packages shown.
        RecyclerView rv = screen.findViewById(R.id.rvAccounts);
        row(rv, row).findViewById(R.id.tvUpdate).performClick();
        // The form is found by the dialog's tag, so this lookup only works after the Edit click
        // has shown the dialog.
        return dialog(screen, EditPackageDialog.TAG);
    }

    @Test
    public void adminEditsAPackageAndGivesItToSelectedUsers() {
        // listing signs in as admin, opens the Packages card and then the branded card, and waits
        // for the first page, so row 0 exists before Edit is tapped.
        BrandedPackageListing screen = listing("admin", R.id.cvBrandedPackages, BrandedPackageListing.class);
        View form = edit(screen, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llDuration).getVisibility());
        assertEquals("1", text(form, R.id.etNoOfDuration));
        assertEquals("1000 branded SMS", text(form, R.id.etMoreDetails));
        ((EditText) form.findViewById(R.id.etPrice)).setText("600");
        // Choosing selected users makes the form need a user list. pickFirstUser fills it with the
        // first contact at Read access, and the label then counts one user.
        form.findViewById(R.id.rbForSelectedUsers).performClick();
        pickFirstUser(screen, form);
        assertEquals("1 users selected", text(form, R.id.tvAsignUsers));

        form.findViewById(R.id.tvCreate).performClick();
        // Saving finishes asynchronously, so the test idles until the success toast rather than
        // reading the store right after the click.
        idleUntil(() -> "Package updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> p = api.store().find("packages", 1);
        // The saved row holds price 600, for_all 0 because the package went to selected users, and
        // one user entry with user_id 2 and access_level 1, the Read choice made in the picker.
        assertEquals("[Starter, 600, 0.6, month, 1, [1000 branded SMS, Valid for one month], 0, [{access_level=1, user_id=2}]]",
                List.of(p.get("title"), p.get("price"), p.get("rate"), p.get("duration"), p.get("no_of_duration"),
                        p.get("details"), p.get("for_all"), p.get("users")).toString());
    }

    @Test
    public void reopeningKeepsTheDetailsAndSavingNeedsUsersAndThePackage() {
        BrandedPackageListing screen = listing("admin", R.id.cvBrandedPackages, BrandedPackageListing.class);
        // The test opens and cancels the form first, then opens it again, to check that the second
        // form still shows row 1's stored details.
        edit(screen, 1).findViewById(R.id.tvCancel).performClick();
        View form = edit(screen, 1);
        assertEquals("For resellers", text(form, R.id.etMoreDetails));
        assertEquals(View.VISIBLE, form.findViewById(R.id.llUser).getVisibility());
        // No user has been picked for this package yet, so the first save is refused with a toast.
        form.findViewById(R.id.tvCreate).performClick();
        assertEquals("Please select users or assign package to all users.", ShadowToast.getTextOfLatestToast());

        // With all users chosen the form's own check passes. Deleting package 5 from the store
        // first makes the server refuse the save, and the refusal shows as a dialog with an error
        // list.
        form.findViewById(R.id.rbForAllUsers).performClick();
        api.store().delete("packages", 5);
        form.findViewById(R.id.tvCreate).performClick();
        dialogWith(R.id.rvErrors);
    }
}
