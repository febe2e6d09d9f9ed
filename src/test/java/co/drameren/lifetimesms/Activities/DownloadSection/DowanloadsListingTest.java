/*
 * Exercises the downloads listing opened from Home's download tile. The open helper signs in,
 * follows the tile and waits until the counter starts with "Showing", which marks the first page
 * as in. The tests check four things against the downloads table: the counter and row titles, a
 * submitted search that narrows the list, a row's download button handing the file URL to
 * Android's DownloadManager as shadowed by Robolectric, and an admin's swipe delete that removes
 * the record on the server and from the screen.
 */
package co.drameren.lifetimesms.Activities.DownloadSection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class DowanloadsListingTest extends PortalTest {

    /** Opens the download section from Home and waits for its first page (asked for twice on start). */
    private static DowanloadsListing open(String user, String password) {
        DowanloadsListing screen = follow(signInHome(user, password), R.id.llDownloadSection, DowanloadsListing.class);
        idleUntil(() -> counter(screen).startsWith("Showing"));
        return screen;
    }

    private static String counter(DowanloadsListing screen) {
        return text(screen, R.id.tvCounter);
    }

    private static String title(DowanloadsListing screen, int row) {
        return text(row(screen.findViewById(R.id.rvAccounts), row), R.id.tvType);
    }

    @Test
    public void listsTheExportsAndSearchesThem() {
        // Two blacklist exports owned by user 1 are added before the screen opens. The counter's 4
        // is these two plus two records already in the store, and rows 0 and 1 are still the older
        // SMS Templates and Bad Words entries.
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> download = new LinkedHashMap<>();
            download.put("user_id", 1L);
            download.put("file_path", "http://smsportal.example/files/blacklist_" + i + ".csv");
            download.put("details", Map.of("Download Type", "blacklist", "Title", "Blacklist " + i, "Total Numbers", 1));
            download.put("download", 0L);
            download.put("created_at", "2024-01-0" + i + " 10:00:00");
            api.store().insert("downloads", download);
        }
        DowanloadsListing screen = open("admin", "admin123");
        assertEquals("Showing 4 of 4 downloads", counter(screen));
        assertEquals("SMS Templates", title(screen, 0));
        assertEquals("Bad Words", title(screen, 1));
        // a list a little longer than the screen scrolls to its end
        ((RecyclerView) screen.findViewById(R.id.rvAccounts)).scrollBy(0, 100);
        // Scrolling past the end starts a load-more. The test waits for its spinner to hide before
        // searching, so the search starts from a list that has finished loading.
        idleUntil(() -> screen.findViewById(R.id.loadMoreProgress).getVisibility() == View.GONE);

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("bad", true);
        // The second setQuery argument submits the query. The counter confirms one match, and the
        // extra idle lets the recycler lay out that row before its title is read.
        idleUntil(() -> counter(screen).equals("Showing 1 of 1 downloads"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rvAccounts)).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bad Words", title(screen, 0));
    }

    @Test
    public void downloadAsksTheDownloadManagerForTheFile() {
        // Storage permission is granted first. One click on row 0's button then queues exactly one
        // DownloadManager request, whose URI is the customer's first export path.
        grantStorage();
        DowanloadsListing screen = open("customer", "customer123");
        RecyclerView rv = screen.findViewById(R.id.rvAccounts);
        row(rv, 0).findViewById(R.id.mDownload).performClick();
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("http://smsportal.example/files/sms_20240304100000.csv"),
                shadowOf(shadowOf(manager).getRequest(0)).getUri());
    }

    @Test
    public void adminDeletesADownloadBySwipe() {
        DowanloadsListing screen = open("admin", "admin123");
        // The swipe on row 0 reveals a hidden action, which is tapped and then confirmed. Record 2
        // disappears and Bad Words moves up to row 0, so row 0 was record 2.
        swipeAndTapHidden(screen.findViewById(R.id.rvAccounts), 0);
        confirm();
        idleUntil(() -> counter(screen).equals("Showing 1 of 1 downloads"));
        assertNull(api.store().find("downloads", 2));
        assertEquals("Bad Words", title(screen, 0));
    }
}
