/*
 * Checks sending to a mix of the user's server contacts and the device's contacts. A content
 * provider registered under the contacts authority supplies the device's phone book, with the read
 * permission granted before each test. pick selects contacts by search in the server dialog and in
 * the device dialog, and the tests check the combined count, the quote and the numbers sent. The
 * second test goes back from a first visit and checks that its picks do not carry over.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Fragments.ContactsDialog;
import co.drameren.lifetimesms.Fragments.LocalContactsDialog;
import co.drameren.lifetimesms.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SmsToContactsTest extends SmsScreenTest {

    /** The device's contacts: two numbers of one person (the same normalized number) and one more. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // There is nothing to set up, and returning true marks the provider as loaded.
            return true;
        }

        /**
         * Ignores the projection, selection and order, so every query gets the same three rows in
         * the same order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NORMALIZED_NUMBER});
            cursor.addRow(new Object[]{"Chef", "0345 1112223", "+923451112223"});
            // This row has the same normalized number as the row above, so the dialog lists Chef
            // once and shows two rows in all.
            cursor.addRow(new Object[]{"Chef", "+92 345 1112223", "+923451112223"});
            cursor.addRow(new Object[]{"Driver", "0321 4445556", "+923214445556"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Write calls change nothing: insert returns no uri, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceContacts() {
        // Registers the provider under the contacts authority so the app's contact queries reach
        // it, and grants READ_CONTACTS so the permission check passes.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Lays out the dialog's list once its rows are there and returns it. */
    private static RecyclerView contacts(View dialog, int count) {
        return layout(rows(dialog.findViewById(R.id.rvContacts), count));
    }

    /**
     * Picks contacts in the server's dialog (all of the search's results) and the device's (the one
     * its search by name finds, after a cleared search lists every row again).
     */
    private static void pick(SmsToContacts screen, String search, String localSearch) {
        screen.findViewById(R.id.tvContacts).performClick();
        View members = dialog(screen, ContactsDialog.TAG);
        // The two server contacts must load before the search runs.
        contacts(members, 2);
        ((SearchView) members.findViewById(R.id.svMembers)).setQuery(search, true);
        contacts(members, 1);
        // Select all picks every row the search left, here the single match.
        members.findViewById(R.id.cbSelectAll).performClick();
        members.findViewById(R.id.btnOk).performClick();

        screen.findViewById(R.id.rlContacts).performClick();
        View local = dialog(screen, LocalContactsDialog.TAG);
        RecyclerView rows = contacts(local, 2);
        SearchView byName = local.findViewById(R.id.svMembers);
        byName.setQuery(localSearch, true);
        // The device list is counted straight after each query with no wait, unlike the server
        // list, which contacts waits on.
        assertEquals(1, count(rows));
        // Clearing the query without submitting must bring back both rows, and the search is then
        // set again so that row 0 is the match.
        byName.setQuery("", false);
        assertEquals(2, count(rows));
        byName.setQuery(localSearch, true);
        row(rows, 0).performClick();
        local.findViewById(R.id.btnOk).performClick();
        // Lets the screen update its selection count after the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverAndDeviceContactsAreSent() {
        SmsToContacts screen = open("customer", R.id.cvSmsToContacts, SmsToContacts.class);
        pick(screen, "bush", "driver");
        // One server contact plus one device contact.
        assertEquals("2 contacts selected", ((TextView) screen.findViewById(R.id.tvContacts)).getText().toString());
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Dinner at eight");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("2 1 1 499", quote());
        confirm(screen);
        // The device number is sent as its digits with the space removed, not in the +92
        // normalized form.
        assertEquals(Arrays.asList("923011234567", "03214445556"), sentTo());
    }

    /** What was picked on a visit that sent nothing is not sent on the next one. */
    @Test
    public void picksOfAnEarlierVisitAreNotSentAgain() {
        // Both visits open from the same menu instance.
        SmsMenu menu = follow(signInHome("customer", "customer123"), R.id.llSmsMenu, SmsMenu.class);
        SmsToContacts first = follow(menu, R.id.cvSmsToContacts, SmsToContacts.class);
        pick(first, "ahmed", "chef");
        // Going back without sending ends the first visit.
        first.findViewById(R.id.ivBack).performClick();
        SmsToContacts screen = follow(menu, R.id.cvSmsToContacts, SmsToContacts.class);
        pick(screen, "bush", "driver");
        type(screen.getWindow().getDecorView(), R.id.etMessage, "Dinner at eight");
        screen.findViewById(R.id.btnSend).performClick();
        // The quote shows two recipients, not four, so the first visit's ahmed and chef picks were
        // dropped.
        assertEquals("2 1 1 499", quote());
    }
}
