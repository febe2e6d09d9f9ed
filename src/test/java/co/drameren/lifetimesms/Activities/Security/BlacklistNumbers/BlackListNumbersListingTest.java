/*
 * Drives the customer's blacklist numbers screen, reached from Home through the security hub, and
 * checks the numbers the API stores for user 2. The tests rely on the customer being user 2. The
 * seed gives that user one number, 923019999999, and every expected list starts with it.
 */
package co.drameren.lifetimesms.Activities.Security.BlacklistNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Security.SecurityActivity;
import co.drameren.lifetimesms.ListingTest;
import co.drameren.lifetimesms.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BlackListNumbersListingTest extends ListingTest {

    private BlackListNumbersListing screen;
    private RecyclerView rv;

    /**
     * Signs in as the customer and waits for the list's first reply to give it an adapter.
     */
    private void openAsUser() {
        screen = open("customer", "customer123", R.id.llSecurity, SecurityActivity.class, R.id.cvBlacklistNumbers,
                BlackListNumbersListing.class);
        rv = screen.findViewById(R.id.rvAccounts);
        idleUntil(() -> rv.getAdapter() != null);
    }

    private List<Object> numbers() {
        // Only user 2's phones, in stored order, so other users' rows never enter the expected
        // lists.
        return api.store().where("blacklist_numbers", "user_id", 2).stream().map(row -> row.get("phone")).toList();
    }

    @Test
    public void listsSearchesAndPagesTheUsersNumbers() {
        // i from 10 to 39 gives 30 twelve-digit numbers, 923007770010 to 923007770039. With the
        // seed's one that makes 31, of which the first page shows 25.
        for (int i = 10; i < 40; i++) {
            api.store().insert("blacklist_numbers", new LinkedHashMap<>(Map.of("user_id", 2L, "phone", "9230077700" + i)));
        }
        openAsUser();
        assertEquals("Showing 25 of 31 Black list numbers", ((TextView) screen.findViewById(R.id.tvCounter)).getText().toString());
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 31);
        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("923019", true);
        // Only the seeded number starts with 923019, so the search leaves one row.
        idleUntil(() -> texts(rv, R.id.tvTitle).equals(List.of("923019999999")));
    }

    @Test
    public void addsTypedNumbers() {
        openAsUser();
        // The space inside the first number is dropped and the newline splits the two, so
        // 923001112223 and 923001112224 are stored after the seed's number.
        assertEquals("2 numbers added successfully", saved(add(screen, "92300 1112223\n923001112224")));
        idleUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(List.of("923019999999", "923001112223", "923001112224"), numbers());
    }

    @Test
    public void importsAFileOfNumbers() throws IOException {
        openAsUser();
        Dialog dialog = add(screen, "");
        // Tab and newline both split. The third number is the seeded one, so two are added and the
        // duplicate is passed over without an error.
        pickFile(dialog.findViewById(R.id.tvSelectFile), "numbers.txt", "923005550001\t923005550002\n923019999999\n");
        assertEquals("2 numbers added successfully", saved(dialog));
        assertEquals(List.of("923019999999", "923005550001", "923005550002"), numbers());
    }

    @Test
    public void editsOne() {
        openAsUser();
        row(rv, 0).findViewById(R.id.tvUpdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.etNumbers);
        assertEquals("923019999999", number.getText().toString());
        number.setText("923019999990");
        assertEquals("The number is updated successfully", saved(dialog));
        assertEquals(List.of("923019999990"), numbers());
    }

    @Test
    public void deletesOneBySwipe() {
        openAsUser();
        // Position 0 is the user's only row, the seeded number, which the test expects under id 2.
        swipeAndTapHidden(rv, 0);
        confirm();
        idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertNull(api.store().find("blacklist_numbers", 2));
    }

    @Test
    public void refusesInvalidNumbers() {
        openAsUser();
        // 12ab gives one error, and the valid 923001112223 is not stored either, so only the
        // seeded number is left.
        assertEquals(null, saved(add(screen, "923001112223, 12ab")));
        assertEquals(1, errors().size());
        assertEquals(1, numbers().size());
    }
}
