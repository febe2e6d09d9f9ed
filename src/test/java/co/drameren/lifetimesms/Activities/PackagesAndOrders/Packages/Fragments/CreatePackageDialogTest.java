/*
 * Tests the create-package dialog, opened as admin from the branded listing. One test stores a
 * full limited package for selected users and checks every field. The other shows an incomplete
 * package refused first by the form and then by the server. Values are read back from the fake API
 * store by id; the five seeded packages take ids 1 to 5.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.BrandedPackageListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesTest;
import co.drameren.lifetimesms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class CreatePackageDialogTest extends PackagesTest {

    private static View open(BrandedPackageListing screen) {
        screen.findViewById(R.id.ivCreateAccount).performClick();
        return dialog(screen, CreatePackageDialog.TAG);
    }

    @Test
    public void adminCreatesALimitedPackageForSelectedUsers() {
        BrandedPackageListing screen = listing("admin", R.id.cvBrandedPackages, BrandedPackageListing.class);
        View form = open(screen);
        type(form, R.id.etTitle, "Gold");
        type(form, R.id.etCredit, "2000");
        type(form, R.id.etPrice, "900");
        // The switch starts on unlimited; turning it off shows the duration fields.
        form.findViewById(R.id.switchUnlimited).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.llDuration).getVisibility());
        type(form, R.id.etNoOfDuration, "2");
        ((Spinner) form.findViewById(R.id.spinnerInterval)).setSelection(1);
        form.findViewById(R.id.switchHighVolumePackage).performClick();
        type(form, R.id.etMoreDetails, "2000 SMS");
        // Adds a detail row; idling the looper lets the row bind before its field is edited.
        form.findViewById(R.id.btnAddMoreDetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView details = form.findViewById(R.id.rvMoreDetails);
        ((EditText) details.getChildAt(0).findViewById(R.id.etSender)).setText("Valid for two months");
        form.findViewById(R.id.rbForSelectedUsers).performClick();
        pickFirstUser(screen, form);
        assertEquals("1 users selected", text(form, R.id.tvAsignUsers));

        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> "Package created successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Five packages are seeded, so the new one gets id 6.
        Map<String, Object> p = api.store().find("packages", 6);
        // The rate is price over credit, 900 / 2000 = 0.45. unlimited 0 and for_all 0 follow from
        // the switch and the radio choice, and users holds the one picked user.
        assertEquals("[Gold, 1, 2000, 900, 0.45, 0, month, 2, 1, 1, [2000 SMS, Valid for two months], 0, [{access_level=1, user_id=2}]]",
                List.of(p.get("title"), p.get("type"), p.get("credit"), p.get("price"), p.get("rate"), p.get("unlimited"),
                        p.get("duration"), p.get("no_of_duration"), p.get("active"), p.get("high_volume"), p.get("details"),
                        p.get("for_all"), p.get("users")).toString());
        // The admin's branded listing grows from Starter and Reseller to three packages.
        idleUntil(() -> "Showing 3 of 3 packages".equals(text(screen, R.id.tvCounter)));
    }

    @Test
    public void theFormAndTheServerRefuseAnIncompletePackage() {
        BrandedPackageListing screen = listing("admin", R.id.cvBrandedPackages, BrandedPackageListing.class);
        View form = open(screen);
        form.findViewById(R.id.tvCreate).performClick();
        // With no title, the form refuses before any other check.
        assertEquals("Please enter a title for your package.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etTitle, "Gold");
        form.findViewById(R.id.rbForSelectedUsers).performClick();
        form.findViewById(R.id.tvCreate).performClick();
        // Choosing selected users while none is picked is refused by the form.
        assertEquals("Please select users or assign package to all users.", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rbForAllUsers).performClick();
        // A credit of 0 passes the form, but the server refuses it with an error list, so there
        // are still five packages.
        type(form, R.id.etCredit, "0");
        type(form, R.id.etPrice, "900");
        form.findViewById(R.id.tvCreate).performClick();
        dialogWith(R.id.rvErrors);
        assertEquals(5, api.store().table("packages").size());
    }
}
