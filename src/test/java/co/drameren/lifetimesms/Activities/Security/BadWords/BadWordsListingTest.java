/*
 * Drives the admin's bad words screen, reached from Home through the security hub, against the
 * in-process API, then checks what the API's badwords table holds. Each test opens the screen
 * afresh. The seed gives three words, scam, lottery and jackpot, in that order, and every expected
 * list builds on them.
 */
package co.drameren.lifetimesms.Activities.Security.BadWords;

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

public class BadWordsListingTest extends ListingTest {

    private BadWordsListing screen;
    private RecyclerView rv;

    /**
     * Waits for an adapter because the list is filled only after the API's reply has been run on
     * the main looper.
     */
    private void openAsAdmin() {
        screen = open("admin", "admin123", R.id.llSecurity, SecurityActivity.class, R.id.cvBadWords, BadWordsListing.class);
        rv = screen.findViewById(R.id.rvAccounts);
        idleUntil(() -> rv.getAdapter() != null);
    }

    /**
     * Every stored word in table order, whoever's row it is, so added words come after the seed's
     * three.
     */
    private List<Object> words() {
        return api.store().table("badwords").stream().map(row -> row.get("word")).toList();
    }

    @Test
    public void listsSearchesAndPages() {
        // 30 rows plus the seed's three give 33. The first page shows 25 of them, and scrolling to
        // the end loads the other 8. The admin's count includes these rows although they carry
        // user_id 2.
        for (int i = 0; i < 30; i++) {
            Map<String, Object> row = new LinkedHashMap<>(Map.of("user_id", 2L, "word", "word" + i));
            api.store().insert("badwords", row);
        }
        openAsAdmin();
        assertEquals("Showing 25 of 33 bad words", ((TextView) screen.findViewById(R.id.tvCounter)).getText().toString());
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 33);
        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("lott", true);
        // Of word0 to word29 and the seed, only lottery contains lott, so the list narrows to one
        // row.
        idleUntil(() -> texts(rv, R.id.tvTitle).equals(List.of("lottery")));
    }

    @Test
    public void addsTypedWords() {
        openAsAdmin();
        // A comma with a space separates the two new words, and both count as added.
        assertEquals("2 bad words added successfully", saved(add(screen, "spam, fraud")));
        idleUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(List.of("scam", "lottery", "jackpot", "spam", "fraud"), words());
    }

    @Test
    public void importsAFileOfWords() throws IOException {
        openAsAdmin();
        Dialog dialog = add(screen, "");
        // The file splits on newlines and commas into casino, betting and scam. Scam is listed
        // already, so only two are added, and the field shows the file's name.
        pickFile(dialog.findViewById(R.id.tvSelectFile), "words.csv", "casino\nbetting,scam\n");
        assertEquals("words.csv", ((TextView) dialog.findViewById(R.id.tvSelectFile)).getText().toString());
        assertEquals("2 bad words added successfully", saved(dialog));
        assertEquals(List.of("scam", "lottery", "jackpot", "casino", "betting"), words());
    }

    @Test
    public void editsOneEvenAfterAFileWasPicked() throws IOException {
        openAsAdmin();
        Dialog create = add(screen, "");
        pickFile(create.findViewById(R.id.tvSelectFile), "words.csv", "casino\n");
        // Cancelling after a pick must leave nothing behind. The edit dialog then shows the row's
        // own word, and saving changes only that row.
        create.findViewById(R.id.tvCancel).performClick();
        row(rv, 0).findViewById(R.id.tvUpdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText word = dialog.findViewById(R.id.etNumbers);
        assertEquals("scam", word.getText().toString());
        word.setText("scammer");
        assertEquals("The bad word is updated successfully", saved(dialog));
        assertEquals(List.of("scammer", "lottery", "jackpot"), words());
    }

    @Test
    public void deletesOneBySwipe() {
        openAsAdmin();
        // The test expects position 1, the seed's second word, to be the stored row with id 2.
        swipeAndTapHidden(rv, 1);
        confirm();
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertNull(api.store().find("badwords", 2));
    }

    @Test
    public void refusesNothingAndWordsListedAlready() {
        openAsAdmin();
        // A lone space counts as nothing typed, and no file is picked, so a toast refuses the
        // save.
        assertEquals("Please Enter Bad Word or select any bad words file", saved(add(screen, " ")));
        // SCAM matches the seeded scam despite its case. saved returns null because the errors
        // dialog shows instead of a toast.
        assertEquals(null, saved(add(screen, "SCAM")));
        assertEquals(List.of("These bad words are in the list already."), errors());
    }
}
