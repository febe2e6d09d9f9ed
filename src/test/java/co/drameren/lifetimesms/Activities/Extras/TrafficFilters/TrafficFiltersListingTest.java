/*
 * Tests the admin's traffic-filters list, which groups sent-message logs by sender and shows each
 * sender's message count. The @Before method seeds six logs through log, at different ages and for
 * different senders, operators and channels, then opens the screen. Tests check four things:
 * grouping and paging, the filter sheet narrowing to today's approved masks on the first server,
 * updating a sender's mask through the CreateMaskDialog fragment (also after the activity is
 * rebuilt), and exporting the filtered traffic as a download record.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Extras.Extras;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Fragments.UpdateTrafficFilters;
import co.drameren.lifetimesms.ListingTest;
import co.drameren.lifetimesms.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrafficFiltersListingTest extends ListingTest {

    private TrafficFiltersListing screen;
    private RecyclerView rv;

    /** One sent message of the sender, days ago. */
    private static void log(String from, String operator, String channel, int daysAgo) {
        // Every row is owned by user 1, has status 1 and goes to the same recipient. created_at is
        // formatted from the local clock, so daysAgo counts back from the moment the test runs.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("user_id", 1L);
        row.put("status", 1L);
        row.put("to", "923001234567");
        row.put("from", from);
        row.put("operator", operator);
        row.put("channel", channel);
        row.put("message", "Hello");
        row.put("created_at", LocalDateTime.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        api.store().insert("logs", row);
    }

    @Before
    public void openAsAdmin() {
        // PORTAL gets logs from today, today, 40 days and 200 days ago. DEMOSALE gets one log
        // today, and DEMOSHOP one today on zong.
        log("PORTAL", "jazz", "Jazz Gateway", 0);
        log("PORTAL", "jazz", "Jazz Gateway", 0);
        log("PORTAL", "jazz", "Zong Gateway", 40);
        log("PORTAL", "jazz", "Jazz Gateway", 200);
        log("DEMOSALE", "jazz", "Jazz Gateway", 0);
        log("DEMOSHOP", "zong", "Zong Gateway", 0);
        screen = open("admin", "admin123", R.id.llExtras, Extras.class, R.id.cvTrafficFilters, TrafficFiltersListing.class);
        rv = screen.findViewById(R.id.rvAccounts);
        idleUntil(() -> rv.getAdapter() != null);
    }

    /** In the filter sheet: today as the date range, approved masks, the first server; then apply. */
    private void filterTodaysApprovedMasks() {
        screen.findViewById(R.id.fab).performClick();
        // The sheet is a dialog whose content shows only once scView turns visible.
        idleUntil(() -> showing(screen) != null && showing(screen).findViewById(R.id.scView).getVisibility() == View.VISIBLE);
        Dialog sheet = showing(screen);
        sheet.findViewById(R.id.tvDateRange).performClick();
        LocalDate now = LocalDate.now();
        CalendarDay today = CalendarDay.from(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        // Today's calendar cell is clicked twice, as start and end, giving a one-day range.
        sheet.findViewById(R.id.calendarView).findViewWithTag(today).performClick();
        sheet.findViewById(R.id.calendarView).findViewWithTag(today).performClick();
        sheet.findViewById(R.id.rbApproved).performClick();
        ((EditText) sheet.findViewById(R.id.etNoOfMasks)).setText("5");
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        idleUntil(() -> texts(rv, R.id.tvTitle).equals(List.of("PORTAL")));
    }

    @Test
    public void listsTheSendersWithTheirTraffic() {
        // PORTAL counts its two logs from today and the 40-day one, but not the 200-day one,
        // giving 3. DEMOSALE has 1, and DEMOSHOP is not listed at all.
        assertEquals(List.of("PORTAL", "DEMOSALE"), texts(rv, R.id.tvTitle));
        assertEquals(List.of("3", "1"), texts(rv, R.id.tvMsg));
        assertEquals("Showing 2 of 2 masks", ((TextView) screen.findViewById(R.id.tvCounter)).getText().toString());

        // Eight more senders, each with a log from a day ago, bring the list to 10. An empty
        // search reloads it. Scrolling to the end shows the load-more spinner, which hides again
        // without adding rows.
        for (int i = 0; i < 8; i++) {
            log("SENDER" + i, "jazz", "Jazz Gateway", 1);
        }
        screen.search("", "");
        idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadMoreProgress).getVisibility());
        idleUntil(() -> screen.findViewById(R.id.loadMoreProgress).getVisibility() == View.GONE);
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void theFilterSheetNarrowsTheList() {
        filterTodaysApprovedMasks();
        // Only PORTAL's two logs from today fall in the one-day range, so its count drops from 3
        // to 2.
        assertEquals(List.of("2"), texts(rv, R.id.tvMsg));
    }

    @Test
    public void updatesASendersMasks() {
        // Row 0 is PORTAL, whose mask is record 1 in masks. The zong spinner's position 2 is
        // stored as "zong":3 in the info JSON, and Rejected is stored as approve 2.
        row(rv, 0).findViewById(R.id.tvUpdate).performClick();
        View form = form();
        ((Spinner) form.findViewById(R.id.spinnerZong)).setSelection(2);
        form.findViewById(R.id.rbRejected).performClick();
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Mask data updated successfully", ShadowToast.getTextOfLatestToast());
        Map<String, Object> mask = api.store().find("masks", 1);
        assertEquals(2L, mask.get("approve"));
        assertEquals(true, mask.get("info").toString().contains("\"zong\":3"));
    }

    @Test
    public void updateFormShownAgainAfterTheProcessEndedStillSaves() throws Exception {
        row(rv, 0).findViewById(R.id.tvUpdate).performClick();
        form();
        // shownAgain rebuilds the screen, given UpdateTrafficFilters. Reassigning screen makes
        // update and form read the restored fragment, and saving from it must still change record
        // 1.
        screen = shownAgain(screen, UpdateTrafficFilters.class);
        View form = form();
        form.findViewById(R.id.rbRejected).performClick();
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Mask data updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2L, api.store().find("masks", 1).get("approve"));
    }

    private DialogFragment update() {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CreateMaskDialog");
    }

    /** The update dialog's form, once its servers are in. */
    private View form() {
        // The fragment's view exists before its servers arrive; a visible llMain marks the form as
        // ready.
        idleUntil(() -> update() != null && update().getView().findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        return update().getView();
    }

    @Test
    public void exportsASendersFilteredTraffic() {
        // Export runs after the filter, so the download's details record the filter itself. They
        // hold type masks_filter, approved masks, 2 records (today's PORTAL logs) and server id
        // "1" as a string.
        filterTodaysApprovedMasks();
        row(rv, 0).findViewById(R.id.llDownload).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The traffic of PORTAL is exported to the download section", ShadowToast.getTextOfLatestToast());
        Map<?, ?> details = (Map<?, ?>) last("downloads").get("details");
        assertEquals(List.of("masks_filter", "approved", 2, "1"), List.of(details.get("Download Type"),
                details.get("Mask Type"), details.get("No. Of Records"), details.get("Server ID")));
    }
}
