/*
 * Drives the signed-in Home screen under Robolectric against the server whose store the tests
 * reach through api. One test edits the customer's row and notifications in that store. It then
 * pauses and resumes Home to show that the credits, the badge and the saved UserData are fetched
 * again. Another test taps every tile, badge, drawer row and expandable menu entry, and checks
 * through assertOpened which activity each one started. The last test walks the sign-out dialog to
 * the Login screen and the closed server session. Clicks on views are preceded by
 * afterDoubleTapWindow, since Home ignores taps that come too soon after the one before.
 */
package co.drameren.lifetimesms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.drameren.lifetimesms.Activities.APISettings.APISettingsActivity;
import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.DownloadSection.DowanloadsListing;
import co.drameren.lifetimesms.Activities.Extras.Extras;
import co.drameren.lifetimesms.Activities.Extras.SpecialNumbersListingForUser;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.TrafficFiltersListing;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.Management;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.TemplateListing;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Audios;
import co.drameren.lifetimesms.Activities.Notifications.NotificationsListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.AllPackagesActivity;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesAndOrdersActivity;
import co.drameren.lifetimesms.Activities.Profile.Profile;
import co.drameren.lifetimesms.Activities.Reports.Reports;
import co.drameren.lifetimesms.Activities.Reports.SMSLogs;
import co.drameren.lifetimesms.Activities.Reports.Statistics;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.BulkSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.FileToSms;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.GroupedSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SingleSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsMenu;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsToContacts;
import co.drameren.lifetimesms.Activities.Security.BadWords.BadWordsListing;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.BlackListNumbersListing;
import co.drameren.lifetimesms.Activities.Security.SecurityActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends PortalTest {

    @Test
    public void resumeRefreshesBadgeAndHeaderFromTheServer() {
        // signIn drives a real sign-in and returns the intent that Login started; setup then takes
        // Home through its create, start and resume steps with that intent.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, signIn("customer", "customer123")).setup();
        Home home = controller.get();
        // The badge is filled by a server reply, so the test waits for it; the customer starts
        // with one unread notification.
        idleUntil(() -> text(home, R.id.tvNotificationsCount).equals("1"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlNewNotifications).getVisibility());

        // Changes the signed-in customer's row (user 2) straight in the store, so the new credits
        // can only reach the screen if Home asks the server again.
        Map<String, Object> user = api.store().find("users", 2);
        user.put("sms", 750L);
        user.put("minutes", 35L);
        // One more unread notification for user 2 should take the badge from 1 to 2.
        Map<String, Object> unread = new HashMap<>();
        unread.put("user_id", 2L);
        api.store().insert("notifications", unread);
        // Pausing and resuming the same activity is what makes Home fetch again; no new Home is
        // built.
        controller.pause().resume();
        idleUntil(() -> text(home, R.id.tvSmsCredit).equals("750 PKR"));
        assertEquals("35 Minutes", text(home, R.id.tvMinutesCredit));
        assertEquals("2", text(home, R.id.tvNotificationsCount));
        // The refreshed user is also written back to TinyDB under UserData, with the credit held
        // as the string "750" rather than a number.
        assertTrue(new TinyDB(home).getString("UserData").contains("\"sms\":\"750\""));
    }

    @Test
    public void tilesBadgesAndDrawerRowsOpenTheirScreens() {
        // Opens the drawer at once, without animation, before any of its rows are tapped.
        Home home = signInHome("customer", "customer123");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Each pair is a view id and the screen its click must start; the pairs cover the tiles,
        // the badges, the toolbar icons and the drawer rows.
        Object[][] views = {
                {R.id.fab, SingleSMS.class}, {R.id.ll1, MaskManagement.class}, {R.id.ll2, Audios.class},
                {R.id.ll3, Statistics.class}, {R.id.ll4, ContactUs.class}, {R.id.llSmsMenu, SmsMenu.class},
                {R.id.llAccounts, AccountsListing.class}, {R.id.llReports, Reports.class},
                {R.id.llManagement, Management.class}, {R.id.llPackgesAndOrders, PackagesAndOrdersActivity.class},
                {R.id.llDownloadSection, DowanloadsListing.class}, {R.id.llApiSettings, APISettingsActivity.class},
                {R.id.llExtras, Extras.class}, {R.id.llSecurity, SecurityActivity.class},
                {R.id.rlNotifications, NotificationsListing.class}, {R.id.ivNotification, NotificationsListing.class},
                {R.id.rlCart, Cart.class}, {R.id.ivCart, Cart.class}, {R.id.civProfile, Profile.class},
                {R.id.navProfileImage, Profile.class}, {R.id.navProfileView, Profile.class},
                {R.id.navSMSToContacts, SmsToContacts.class}, {R.id.navPurchaseCredit, Cart.class},
                {R.id.navApiSettings, APISettingsActivity.class}, {R.id.navAccounts, AccountsListing.class},
                {R.id.navMyOrders, OrdersListing.class}, {R.id.navExtras, Extras.class},
                {R.id.navGroupManagement, GroupManagement.class},
        };
        for (Object[] view : views) {
            // Every tap first waits past the guard, or Home would drop it as a double tap of the
            // previous one.
            afterDoubleTapWindow();
            home.findViewById((int) view[0]).performClick();
            // assertOpened takes the started intent off the queue, so the next pair sees only the
            // intent from its own tap.
            assertOpened(home, (Class<?>) view[1]);
        }

        // The expandable menu: per header, the screen of each child row, or of the header itself when
        // it has no rows; null where a row names no screen.
        Class<?>[][] menu = {
                {SingleSMS.class, BulkSMS.class, FileToSms.class, SmsToContacts.class, GroupedSMS.class, null},
                {GroupManagement.class, MaskManagement.class, TemplateListing.class, Audios.class},
                {AccountsListing.class},
                {SMSLogs.class, Statistics.class},
                {AllPackagesActivity.class, OrdersListing.class},
                {DowanloadsListing.class},
                {Profile.class, APISettingsActivity.class},
                {BlackListNumbersListing.class, BadWordsListing.class},
                {null, SpecialNumbersListingForUser.class, TrafficFiltersListing.class, null},
        };
        ExpandableListView list = home.findViewById(R.id.navigationmenu);
        // Keeps the table and the adapter in step: a header added or removed in the menu fails
        // here instead of shifting every later check.
        assertEquals(menu.length, list.getExpandableListAdapter().getGroupCount());
        for (int group = 0; group < menu.length; group++) {
            // A group with no children is a plain header, and clicking the header itself opens its
            // screen.
            boolean header = list.getExpandableListAdapter().getChildrenCount(group) == 0;
            if (!header) {
                // Groups are never collapsed again, so later groups sit lower in the flat list;
                // getFlatListPosition turns the packed position into the current flat index.
                list.expandGroup(group);
            }
            for (int row = 0; row < menu[group].length; row++) {
                long position = header ? ExpandableListView.getPackedPositionForGroup(group)
                        : ExpandableListView.getPackedPositionForChild(group, row);
                // Clicks through the list rather than through a row view, with a null view and id
                // 0, so no row has to be laid out.
                list.performItemClick(null, list.getFlatListPosition(position), 0);
                // For a null entry, assertOpened requires that nothing was started.
                assertOpened(home, menu[group][row]);
            }
        }

        afterDoubleTapWindow();
        home.findViewById(R.id.navShare).performClick();
        // Share starts a chooser rather than a screen, and the intent wrapped inside it is the
        // ACTION_SEND.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void signOutAsksThenEndsTheSession() {
        Home home = signInHome("customer", "customer123");
        TinyDB tinyDB = new TinyDB(home);
        // Waits until Home has stored the user, so the later check that UserData is empty tests
        // the sign-out and not a fetch still under way.
        idleUntil(() -> !tinyDB.getString("UserData").isEmpty());
        // The session id is read before signing out, so the server's session can still be looked
        // up afterwards.
        String session = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class).getUser().getApiSessionId();
        afterDoubleTapWindow();
        home.findViewById(R.id.llLogout).performClick();
        // The first click only asks; nothing ends until Yes is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnYes).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP must be set on the intent that leads back to Login.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
        assertFalse(tinyDB.getBoolean("LoggedIn"));
        assertEquals("", tinyDB.getString("UserData"));
        // The server session closes through a request that finishes later, so the test waits for
        // it instead of checking at once.
        idleUntil(() -> api.store().session(session) == null);
    }

    /** Home drops taps closer than 500 ms to the last one; the clock moves on as a user's would. */
    private static void afterDoubleTapWindow() {
        // One second clears the 500 ms window with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertOpened(Home home, Class<?> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Compares class names with null allowed on both sides: a null expectation means no intent
        // was started, and a missing intent fails any non-null expectation.
        assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
