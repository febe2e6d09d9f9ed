/*
 * Checks the list of files kept for file-to-SMS, reached from the Management hub as the customer.
 * It covers the row shown for the stored file, editing its numbers and description, device and
 * server refusals of bad numbers, deletion by swiping, and download. The helpers open the screen,
 * wait for a given number of rows and drive the edit dialog. Each test then compares the screen
 * with the file's row in file_to_sms_files in the server's store. The download test also fetches
 * the file's address to check what the server serves there.
 */
package co.drameren.lifetimesms.Activities.Management.FileManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.ManagementScreens;
import co.drameren.lifetimesms.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class FilesListingTest extends ManagementScreens {

    private static FilesListing open() {
        // Signs in as the customer and taps the file tile on the Management hub.
        return fromHub("customer", "customer123", R.id.cvFileManagement, FilesListing.class);
    }

    private static RecyclerView list(FilesListing screen, int count) {
        // The files screen uses the id rvAccounts for its list; count is the number of rows the
        // list must hold.
        return rows(screen.findViewById(R.id.rvAccounts), count);
    }

    private static Dialog edit(View row, String numbers, String description) {
        row.findViewById(R.id.tvUpdate).performClick();
        // dialogWith finds the shown dialog that holds the numbers field.
        Dialog dialog = dialogWith(R.id.etNumber);
        ((EditText) dialog.findViewById(R.id.etNumber)).setText(numbers);
        ((EditText) dialog.findViewById(R.id.etDescription)).setText(description);
        dialog.findViewById(R.id.tvCreate).performClick();
        return dialog;
    }

    @Test
    public void listsTheFilesSavedForFileToSms() {
        View row = row(list(open(), 1), 0);
        assertEquals("customers.csv", text(row, R.id.tvTitle));
        assertEquals("2 KB", text(row, R.id.tvSize));
        assertEquals("Customer numbers", text(row, R.id.tvDescription));
    }

    @Test
    public void editedNumbersAndDescriptionAreSavedAndShown() {
        FilesListing screen = open();
        // The numbers are comma-separated phone numbers, the form the server accepts.
        edit(row(list(screen, 1), 0), "923001234567, 923011234567", "VIP customers");
        idleUntil(() -> "File updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("VIP customers", text(row(list(screen, 1), 0), R.id.tvDescription));
        // The listed file is row 2 of file_to_sms_files, and the edited numbers are stored in its
        // "to" column.
        Map<String, Object> file = api.store().find("file_to_sms_files", 2);
        assertEquals("923001234567, 923011234567", file.get("to"));
        assertEquals("VIP customers", file.get("description"));
    }

    @Test
    public void editNeedsPhoneNumbers() {
        FilesListing screen = open();
        // Empty numbers are refused on the device with a toast, before any request is sent.
        Dialog dialog = edit(row(list(screen, 1), 0), "", "");
        assertEquals("Please Enter numbers", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etNumber)).setText("call me");
        dialog.findViewById(R.id.tvCreate).performClick();
        // Text that passes the device check is refused by the server; the dialog stays open and
        // the stored description is untouched.
        assertEquals(List.of("The numbers must be phone numbers separated by commas."), errors());
        assertTrue(dialog.isShowing());
        assertEquals("Customer numbers", api.store().find("file_to_sms_files", 2).get("description"));
    }

    @Test
    public void deletedFileLeavesTheList() {
        FilesListing screen = open();
        swipeAndTapHidden(list(screen, 1), 0);
        confirm();
        // Called for its check that the list now holds no row.
        list(screen, 0);
        assertEquals("File removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoResultsFound).getVisibility());
        assertEquals(null, api.store().find("file_to_sms_files", 2));
    }

    @Test
    public void downloadIsHandedToTheDownloadManager() throws IOException {
        // The download path needs storage permission granted before the screen opens.
        grantStorage();
        FilesListing screen = open();
        row(list(screen, 1), 0).findViewById(R.id.llDownload).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String address = shadowOf(downloads.getRequest(0)).getUri().toString();
        // The address is the base URL with "api/" replaced by the storage path of the file's name.
        assertEquals(api.baseUrl().replace("api/", "storage/app/asset/imports/customers.csv"), address);
        // Fetches the same address from the server to check that the file behind it holds the
        // three numbers.
        try (InputStream in = new URL(address).openStream()) {
            assertEquals("923011234567\n923021234567\n923031234567\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
