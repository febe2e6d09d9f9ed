/*
 * Tests the customer's template list reached from the Management hub: listing, search and paging,
 * creating with or without an attached file, deleting, and required fields. Dialogs are found by a
 * field they contain, and the list is read through rows with the count each step expects. Results
 * are checked in the templates table, the stored files, toasts and the templates kept in the saved
 * login data.
 */
package co.drameren.lifetimesms.Activities.Management.TemplateManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.ManagementScreens;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Template;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TemplateListingTest extends ManagementScreens {

    private static TemplateListing open() {
        return fromHub("customer", "customer123", R.id.cvTemplateManagement, TemplateListing.class);
    }

    private static RecyclerView list(TemplateListing screen, int count) {
        return rows(screen.findViewById(R.id.rvAccounts), count);
    }

    private static Dialog createDialog(TemplateListing screen, String title, String message) {
        screen.findViewById(R.id.ivCreateAccount).performClick();
        Dialog dialog = dialogWith(R.id.etTitle);
        ((EditText) dialog.findViewById(R.id.etTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.etMessage)).setText(message);
        return dialog;
    }

    private static Map<String, Object> template(String title) {
        List<Map<String, Object>> found = api.store().where("templates", "title", title);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean offeredToSmsScreens(TemplateListing screen, String title) {
        // Parses the login data from TinyDB and reports whether any template has exactly that
        // title. The create test polls this until the new template appears.
        LoginResponse data = new Gson().fromJson(new TinyDB(screen).getString("LoginData"), LoginResponse.class);
        for (Template template : data.getTemplates()) {
            if (template.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsSearchesAndPagesTheTemplates() {
        // Adds 26 templates for the customer, Notice 01 to Notice 26, to its 2 seeded ones. That
        // gives 25 rows on the first page and 28 after scrolling. The search "pickup" returns
        // Reminder, whose title lacks the word, so search looks beyond the title; the counter then
        // reads 1 of 1.
        addRows("templates", 26, Map.of("user_id", 2, "title", "Notice %02d", "message", "Notice number %d"));
        TemplateListing screen = open();
        RecyclerView rv = list(screen, 25);
        assertEquals("Sale", text(row(rv, 0), R.id.tvTitle));
        scrollToEnd(rv);
        list(screen, 28);
        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("pickup", true);
        rv = list(screen, 1);
        assertEquals("Reminder", text(row(rv, 0), R.id.tvTitle));
        assertEquals("Showing 1 of 1 templates", text(screen, R.id.tvCounter));
    }

    @Test
    public void newTemplateIsListedAndReachesTheSmsScreens() {
        TemplateListing screen = open();
        list(screen, 2);
        // After create, the dialog closes, the toast appears and the template is appended as the
        // third row. With no file chosen, the store keeps file_name null.
        Dialog dialog = createDialog(screen, "Welcome", "Welcome to our shop!");
        dialog.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> offeredToSmsScreens(screen, "Welcome"));
        assertEquals("Template created successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("Welcome", text(row(list(screen, 3), 2), R.id.tvTitle));
        assertNull(template("Welcome").get("file_name"));
    }

    @Test
    public void templateWithAFileUploadsItFirst() throws Exception {
        // Storage is granted and a two-line CSV is placed on the device before the screen opens.
        // Choosing the file shows its name in the dialog. On create the file is uploaded, and its
        // stored name, ending in _numbers.csv, is saved on the template with the bytes unchanged.
        // Waiting for 3 rows is the wait for the create to finish.
        grantStorage();
        deviceFile("numbers.csv", "923001234567\n923011234567\n".getBytes(StandardCharsets.UTF_8));
        TemplateListing screen = open();
        Dialog dialog = createDialog(screen, "Offer", "Half price today");
        dialog.findViewById(R.id.tvSelectFile).performClick();
        chooseFile("numbers.csv");
        assertEquals("numbers.csv", text(dialog.getWindow().getDecorView(), R.id.tvSelectFile));
        dialog.findViewById(R.id.tvCreate).performClick();
        list(screen, 3);
        String file = (String) template("Offer").get("file_name");
        assertTrue(file, file.endsWith("_numbers.csv"));
        assertEquals("923001234567\n923011234567\n", new String(api.store().files().get(file), StandardCharsets.UTF_8));
    }

    @Test
    public void deletedTemplateLeavesTheList() {
        TemplateListing screen = open();
        // Deleting the first row, Sale, leaves Reminder alone in the list and removes Sale from
        // the store.
        swipeAndTapHidden(list(screen, 2), 0);
        confirm();
        RecyclerView rv = list(screen, 1);
        assertEquals("Template removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Reminder", text(row(rv, 0), R.id.tvTitle));
        assertNull(template("Sale"));
    }

    @Test
    public void templateNeedsATitleAndAMessage() {
        TemplateListing screen = open();
        // An empty title is reported first, then, once a title is set, an empty message. The
        // dialog stays open, and the templates table keeps its 3 seeded rows. One of those rows is
        // not in this customer's list of 2.
        Dialog dialog = createDialog(screen, "", "");
        dialog.findViewById(R.id.tvCreate).performClick();
        assertEquals("Please Enter Title of Template", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etTitle)).setText("Empty");
        dialog.findViewById(R.id.tvCreate).performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(3, api.store().table("templates").size());
    }
}
