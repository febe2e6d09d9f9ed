/*
 * Tests the notifications listing opened from Home's bell icon against the fake API store. It
 * covers paging by scroll, routing a tapped notification to the screen its open_activity names,
 * deleting one by swipe and then all, and the sign-in prompt after the session has ended. open()
 * waits until the counter text starts with "Showing", which marks the first page as loaded, so
 * every test starts from a filled list.
 */
package co.drameren.lifetimesms.Activities.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.VoiceListing;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class NotificationsListingTest extends PortalTest {

    private static NotificationsListing open(Home home) {
        NotificationsListing screen = follow(home, R.id.ivNotification, NotificationsListing.class);
        // The counter is filled once a page has loaded; reading rows before this would race the
        // request.
        idleUntil(() -> counter(screen).startsWith("Showing"));
        return screen;
    }

    private static String counter(NotificationsListing screen) {
        return text(screen, R.id.tvCounter);
    }

    private static RecyclerView list(NotificationsListing screen) {
        return screen.findViewById(R.id.rvNotifications);
    }

    @Test
    public void listsAPageAndTheNextOnScrolling() {
        // 30 extra notifications for user 2 join the customer's 3 seeded ones, 33 in total.
        for (int i = 1; i <= 30; i++) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("user_id", 2L);
            // data holds a JSON string whose message.title is what the row shows as its title.
            n.put("data", "{\"message\":{\"color\":\"default\",\"title\":\"Note " + i + "\",\"message\":\"Text\"}}");
            n.put("open_activity", "OPEN_SMS_LOGS_SCREEN");
            n.put("read_at", null);
            // Each row gets a different day, so no two rows share a creation time.
            n.put("created_at", String.format("2023-01-%02d 10:00:00", i));
            api.store().insert("notifications", n);
        }
        NotificationsListing screen = open(signInHome("customer", "customer123"));
        // Pages hold 25 rows, so the first load shows 25 of 33 and scrolling loads the last 8.
        assertEquals("Showing 25 of 33 notifications", counter(screen));
        assertEquals(25, list(screen).getAdapter().getItemCount());
        scrollToEnd(list(screen));
        idleUntil(() -> counter(screen).equals("Showing 33 of 33 notifications"));
        assertEquals(33, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void tappedNotificationOpensTheScreenItNames() {
        NotificationsListing screen = open(signInHome("customer", "customer123"));
        RecyclerView rv = list(screen);
        assertEquals("Mask approved", text(row(rv, 0), R.id.tvTitle));
        row(rv, 0).findViewById(R.id.rl).performClick();
        // Row 0 names the mask screen, so tapping it starts MaskManagement.
        assertEquals(MaskManagement.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Voice enabled", text(row(rv, 2), R.id.tvTitle));
        row(rv, 2).findViewById(R.id.rl).performClick();
        assertEquals(VoiceListing.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedNotificationWithoutAScreenOpensNothing() {
        // This row has no open_activity, so it names no screen to route to.
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("user_id", 2L);
        n.put("data", "{\"message\":{\"color\":\"default\",\"title\":\"Maintenance\",\"message\":\"Tonight\"}}");
        n.put("read_at", null);
        n.put("created_at", "2024-04-01 10:00:00");
        api.store().insert("notifications", n);
        NotificationsListing screen = open(signInHome("customer", "customer123"));
        assertEquals("Maintenance", text(row(list(screen), 0), R.id.tvTitle));
        row(list(screen), 0).findViewById(R.id.rl).performClick();
        // When no screen is named, tapping the row starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deletesOneBySwipeAndThenAll() {
        NotificationsListing screen = open(signInHome("customer", "customer123"));
        swipeAndTapHidden(list(screen), 0);
        confirm();
        // One of the 3 seeded rows is gone, leaving 2; the swiped first row was the one with id 1.
        idleUntil(() -> counter(screen).equals("Showing 2 of 2 notifications"));
        assertEquals(null, api.store().find("notifications", 1));

        screen.findViewById(R.id.ivDeleteAll).performClick();
        confirm();
        idleUntil(() -> counter(screen).equals("Showing 0 of 0 notifications"));
        assertTrue(api.store().where("notifications", "user_id", 2).isEmpty());
        // An empty list shows the no-results view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoResultsFound).getVisibility());
        // Delete all removes only this user's rows; the one notification that belongs to another
        // user stays in the table.
        assertEquals(1, api.store().table("notifications").size());
    }

    @Test
    public void endedSessionAsksToSignInAgain() {
        Home home = signInHome("customer", "customer123");
        // The session id is read from the login data the app saved in TinyDB and then closed on
        // the server side, so the next request is refused.
        api.store().closeSession(new Gson().fromJson(new TinyDB(home).getString("LoginData"), LoginResponse.class)
                .getUser().getApiSessionId());
        follow(home, R.id.ivNotification, NotificationsListing.class);
        // The prompt dialog is found by its No button; tapping Yes leads to signing in.
        dialogWith(R.id.btnNo).findViewById(R.id.btnYes).performClick();
        // Runs the posted work so that the Login activity has been started before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("co.drameren.lifetimesms.Activities.Login",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
