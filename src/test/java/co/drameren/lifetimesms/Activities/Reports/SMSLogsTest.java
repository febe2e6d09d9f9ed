/*
 * Drives the SMS logs report against the seeded store, whose log dates are shifted so the screen's
 * default range, which ends today, covers them. The tests cover the first page and paging, the
 * filter sheet's fields, a customer asking for other users' logs, an ended session, and exporting.
 * exportDialog opens the export fragment, looks it up by its tag and returns its view for filling.
 * The export test then reads the stored download row and file, and opens the download section from
 * Home to find the new entry.
 */
package co.drameren.lifetimesms.Activities.Reports;

import co.drameren.lifetimesms.Activities.DownloadSection.DowanloadsListing;
import co.drameren.lifetimesms.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SMSLogsTest extends ReportsTestBase {

    @Test
    public void listsTheLastThreeMonthsAndLoadsTheNextPageAtTheEnd() {
        SMSLogs logs = open("customer", "customer123", R.id.cvSMSLogs, SMSLogs.class);
        RecyclerView rv = logs.findViewById(R.id.rvSmsLogs);
        // The first page holds 25 rows, and row 0 carries message id C01.
        idleUntil(() -> count(rv) == 25);
        assertEquals("C01", text(row(rv, 0), R.id.tvMsgId));
        scrollToEnd(rv);
        // 26 own text logs in range: the older one, the voice ones and the admin's stay out
        idleUntil(() -> count(rv) == 26);
    }

    @Test
    public void filterSheetNarrowsTheList() {
        SMSLogs logs = open("admin", "admin123", R.id.cvSMSLogs, SMSLogs.class);
        RecyclerView rv = logs.findViewById(R.id.rvSmsLogs);
        // As admin, the default list holds 6 rows before any filter.
        idleUntil(() -> count(rv) == 6);
        View sheet = sheet(logs);
        type(sheet, R.id.etSender, "alerts");
        sheet.findViewById(R.id.rbSent).performClick();
        pickToday(sheet);
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        // Sender alerts, status Sent and a one-day range of today leave 2 rows, with A01 first.
        idleUntil(() -> count(rv) == 2);
        assertEquals("A01", text(row(rv, 0), R.id.tvMsgId));

        sheet = sheet(logs);
        // The second sheet sets part of the number, a message id, Pending, Mixed and all accounts.
        // One row is left, matching the typed digits.
        type(sheet, R.id.etRecepient, "92303");
        type(sheet, R.id.etMessageID, "C01");
        sheet.findViewById(R.id.rbPending).performClick();
        sheet.findViewById(R.id.rbMixed).performClick();
        sheet.findViewById(R.id.rbAll).performClick();
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        idleUntil(() -> count(rv) == 1);
        assertEquals("923031000000", text(row(rv, 0), R.id.tvPhone));
    }

    @Test
    public void otherUsersLogsAreRefusedToACustomer() {
        SMSLogs logs = open("customer", "customer123", R.id.cvSMSLogs, SMSLogs.class);
        RecyclerView rv = logs.findViewById(R.id.rvSmsLogs);
        idleUntil(() -> count(rv) == 25);
        View sheet = sheet(logs);
        sheet.findViewById(R.id.rbUsersLogs).performClick();
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        // The server refuses other users' logs to a customer, and the app shows this as an error
        // dialog with one entry.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
        assertEquals(1, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors)).getAdapter().getItemCount());
    }

    @Test
    public void anEndedSessionAsksToSignInAgain() {
        SMSLogs logs = open("customer", "customer123", R.id.cvSMSLogs, SMSLogs.class);
        idleUntil(() -> count(logs.findViewById(R.id.rvSmsLogs)) == 25);
        LoginResponse data = new Gson().fromJson(new TinyDB(logs).getString("LoginData"), LoginResponse.class);
        // Closing the stored session in the fake store turns the next request into the
        // sign-in-again dialog, whose Yes button the test waits for.
        api.store().closeSession(data.getUser().getApiSessionId());
        sheet(logs).findViewById(R.id.imgbtn_apply).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
    }

    @Test
    public void exportWritesAFileThatTheDownloadSectionLists() {
        SMSLogs logs = open("customer", "customer123", R.id.cvSMSLogs, SMSLogs.class);
        View export = exportDialog(logs);
        export.findViewById(R.id.rbCsv).performClick();
        pickToday(export);
        export.findViewById(R.id.btnExport).performClick();
        // A successful export shows a toast and dismisses the dialog, so the fragment tag no
        // longer resolves.
        idleUntil(() -> "Exported Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, logs.getSupportFragmentManager().findFragmentByTag("export_dialog"));

        List<Map<String, Object>> downloads = api.store().where("downloads", "user_id", 2);
        // User 2's newest download is taken as this export, and its details name sms as the type.
        Map<String, Object> download = downloads.get(downloads.size() - 1);
        Map<?, ?> details = (Map<?, ?>) download.get("details");
        assertEquals("sms", details.get("Download Type"));
        String path = download.get("file_path").toString();
        // The stored file is named after the last segment of file_path. The CSV has 3 lines, one
        // more than the 2 logs the download section counts.
        String csv = new String(api.store().files().get("exports/" + path.substring(path.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
        assertEquals(3, csv.split("\n").length);
        assertTrue(csv.contains("923031000000"));

        // the download section lists the export first
        DowanloadsListing section = follow(Robolectric.buildActivity(Home.class).setup().get(),
                R.id.llDownloadSection, DowanloadsListing.class);
        RecyclerView rows = section.findViewById(R.id.rvAccounts);
        idleUntil(() -> count(rows) > 0);
        assertEquals("Total Logs: 2", text(row(rows, 0), R.id.tvNoOfRecords));
    }

    @Test
    public void exportNeedsADateRangeAndAFileType() {
        SMSLogs logs = open("customer", "customer123", R.id.cvSMSLogs, SMSLogs.class);
        int before = api.store().table("downloads").size();
        View export = exportDialog(logs);
        // Without a range the first check refuses the export. With today picked but no file type,
        // the second check does, and the downloads table keeps its size.
        export.findViewById(R.id.btnExport).performClick();
        assertEquals("Please select a date range first.", ShadowToast.getTextOfLatestToast());
        pickToday(export);
        export.findViewById(R.id.btnExport).performClick();
        assertEquals("Please select file type.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, api.store().table("downloads").size());
    }

    private static View exportDialog(SMSLogs logs) {
        logs.findViewById(R.id.ivExport).performClick();
        // The dialog is a fragment added after the click, so the test waits for its tag before
        // reading its view.
        idleUntil(() -> logs.getSupportFragmentManager().findFragmentByTag("export_dialog") != null);
        return logs.getSupportFragmentManager().findFragmentByTag("export_dialog").getView();
    }
}
