/*
 * Exercises the file screen's three ways of getting numbers: a csv picked from device storage and
 * uploaded, a file already on the server chosen with the files switch, and the menu of sample
 * files to download. The upload and server-file paths both wait for the processing dialog's first
 * poll through progress, then read the quote, confirm, and check the logs. The upload test also
 * follows Home to Management to the saved-files list. Files, logs and the quotes table all live in
 * the shared API store of the base test.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Management.FileManagement.FilesListing;
import co.drameren.lifetimesms.Activities.Management.Management;
import co.drameren.lifetimesms.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FileToSmsTest extends SmsScreenTest {

    /** Waits until the progress dialog shows the traffic and price of the first poll. */
    private static void progress(String traffic, String price) {
        // Idles the main looper until the latest dialog has the traffic view with the expected
        // text, since that view is absent until the dialog is built.
        idleUntil(() -> {
            TextView tv = ShadowDialog.getLatestDialog().findViewById(R.id.tvTraffic);
            return tv != null && tv.getText().toString().equals(traffic);
        });
        assertEquals(price, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPrice)).getText().toString());
    }

    /** A csv of more than 1 MiB (two upload chunks): two numbers, then a note row. */
    @Test
    public void deviceFileIsUploadedInChunksProcessedAndSent() throws Exception {
        grantStorage();
        // The 1,100,000 filler characters push the file past 1,048,576 bytes, and the note row
        // holds no number, so the quote counts only the two numbers.
        deviceFile("numbers.csv", ("923001234567,Ahmed\n923011234567,Bushra\nnote," + "x".repeat(1_100_000) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        FileToSms screen = open("customer", R.id.cvFileToSms, FileToSms.class);
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Your parcel has arrived");
        // Lets a second of delayed main-looper work run after typing, before the file picker is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.tvSelectFile).performClick();
        chooseFile("numbers.csv");
        assertEquals("numbers.csv", ((TextView) screen.findViewById(R.id.tvSelectFile)).getText().toString());

        screen.findViewById(R.id.btnSend).performClick();
        // The first poll reports a traffic of 1 and a price of 0.5.
        progress("1", "0.5");
        assertEquals("2 1 1 499", quote());
        confirm(screen);
        assertEquals(2, logs().size());
        assertEquals("923011234567", logs().get(1).get("to"));
        // the upload's chunk files are gone from the user's folder
        assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith("_numbers.csv")).length);

        // the uploaded file is kept among the saved files
        Management hub = follow(Robolectric.buildActivity(Home.class).setup().get(), R.id.llManagement, Management.class);
        RecyclerView saved = follow(hub, R.id.cvFileManagement, FilesListing.class).findViewById(R.id.rvAccounts);
        // Waits until the saved-files list shows two rows.
        rows(saved, 2);
        assertEquals("numbers.csv", last("file_to_sms_files").get("original_name"));
    }

    /** existing_file; after Cancel the same screen sends again. */
    @Test
    public void serverFileIsSentAndASecondSendWorks() {
        // Three numbers give the quote "3 1 1.5 498.5": 3 × 0.5 = 1.5, taken from 500.
        api.store().files().put("imports/customers.csv", "923001234567\n923011234567\n923021234567\n".getBytes(StandardCharsets.UTF_8));
        FileToSms screen = open("customer", R.id.cvFileToSms, FileToSms.class);
        ((CompoundButton) screen.findViewById(R.id.switchFiles)).setChecked(true);
        // Runs the work queued by the switch, such as loading the server's file list, before the
        // message is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Your parcel has arrived");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("3 1 1.5 498.5", quote());
        // Cancel must close every dialog the send opened, and it charges nothing: the second quote
        // below shows the same balance of 498.5.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        screen.findViewById(R.id.btnSend).performClick();
        progress("1", "0.5");
        assertEquals("3 1 1.5 498.5", quote());
        confirm(screen);
        assertEquals(3, logs().size());
    }

    @Test
    public void sampleFileMenuStartsItsDownloads() {
        FileToSms screen = open("customer", R.id.cvFileToSms, FileToSms.class);
        for (int item : new int[]{R.id.ll1, R.id.tv2, R.id.iv3, R.id.ll4}) {
            screen.findViewById(R.id.ivMenu).performClick();
            screen.droppyMenu.getMenuView().findViewById(item).performClick();
        }
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> files = new ArrayList<>();
        // Ids run from 0 up to and including the request count, and ids with no request are
        // skipped, so each enqueued request is read whichever number the ids start from.
        for (long id = 0; id <= shadowOf(manager).getRequestCount(); id++) {
            if (shadowOf(manager).getRequest(id) != null) {
                files.add(shadowOf(shadowOf(manager).getRequest(id)).getUri().getLastPathSegment());
            }
        }
        // Clicking ll1, tv2, iv3 and ll4 in that order starts one download each, for the txt, csv,
        // xls and xlsx samples.
        assertEquals(Arrays.asList("txt-file.rar", "csv-file.rar", "xls-file.rar", "xlsx-file.rar"), files);
    }
}
