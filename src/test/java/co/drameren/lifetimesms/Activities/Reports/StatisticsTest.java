/*
 * Checks the statistics report's filter sheet. As admin, SMS stats for today come back as rows:
 * mask-wise first, then users' total traffic. As a customer, each missing choice is refused with
 * its own toast until all four are set. stat joins a row's name, total, delivered and failed texts
 * with spaces, so each row is checked as one string.
 */
package co.drameren.lifetimesms.Activities.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StatisticsTest extends ReportsTestBase {

    @Test
    public void filterSheetAsksForStatisticsAndListsThem() {
        Statistics stats = open("admin", "admin123", R.id.cvStatistics, Statistics.class);
        RecyclerView rv = stats.findViewById(R.id.rvStatistics);
        View sheet = sheet(stats);
        pickToday(sheet);
        sheet.findViewById(R.id.rbSMSStats).performClick();
        sheet.findViewById(R.id.rbMyStats).performClick();
        sheet.findViewById(R.id.rbMaskWise).performClick();
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        idleUntil(() -> count(rv) == 2);
        // Mask-wise stats give one row per sender name, each with its total, delivered and failed
        // counts from today's logs.
        assertEquals("ALERTS Total: 3 Delivered: 2 Failed: 1", stat(rv, 0));
        assertEquals("PORTAL Total: 2 Delivered: 1 Failed: 0", stat(rv, 1));

        sheet = sheet(stats);
        sheet.findViewById(R.id.rbUsersStats).performClick();
        sheet.findViewById(R.id.rbTotalTraffic).performClick();
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        idleUntil(() -> count(rv) == 1);
        // Users' total traffic gives a single row here, named by today's date.
        assertEquals(TODAY + " Total: 2 Delivered: 1 Failed: 1", stat(rv, 0));
    }

    @Test
    public void anIncompleteFilterIsRefused() {
        Statistics stats = open("customer", "customer123", R.id.cvStatistics, Statistics.class);
        View sheet = sheet(stats);
        View apply = sheet.findViewById(R.id.imgbtn_apply);
        // Each tap of apply checks the next missing choice in order: range, type, stats, then
        // filter. The last assertion shows the sheet is still open after the refusals.
        apply.performClick();
        assertEquals("Please select date range!", ShadowToast.getTextOfLatestToast());
        pickToday(sheet);
        apply.performClick();
        assertEquals("Please select Type!", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.rvVoiceSMSStats).performClick();
        apply.performClick();
        assertEquals("Please select Stats!", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.rbMyStats).performClick();
        apply.performClick();
        assertEquals("Please select Filter!", ShadowToast.getTextOfLatestToast());
        assertNotNull(showing(stats));
    }

    private static String stat(RecyclerView rv, int position) {
        View row = row(rv, position);
        return text(row, R.id.tvName) + " " + text(row, R.id.tvTotal) + " " + text(row, R.id.tvDelivered) + " "
                + text(row, R.id.tvFailed);
    }
}
