/*
 * Checks the group screen, reached through Home and the Management hub as the customer, whose
 * store starts with one group, Customers, holding two members. Tests seed or change rows in the
 * server's store and drive the list and its dialogs: create, edit, member, import and export, plus
 * the users picker. They then compare both the screen and the stored rows. openGroups waits for
 * the first load and then calls settle, since the screen loads twice when it opens. openGroups,
 * settle and idleUntilToast are public for reuse. shared builds groups shared between users 1 and
 * 2, so each test can choose who owns the group and who receives it.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.CreateGroupDialog;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.EditGroupDialog;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.ShowUsersDialog;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.UsersAccessLevel;
import co.drameren.lifetimesms.Activities.Management.Management;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupManagementTest extends PortalTest {

    /** Signs in, opens Home -> Management -> GroupManagement and waits for its list. */
    public static GroupManagement openGroups(String user, String password) {
        Home home = signInHome(user, password);
        // Home's tiles ignore taps in the first half second (double-tap guard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Management hub = follow(home, R.id.llManagement, Management.class);
        GroupManagement screen = follow(hub, R.id.cvGroupManagement, GroupManagement.class);
        // The progress view going away marks the end of the first load.
        idleUntil(() -> screen.findViewById(R.id.rlProgress).getVisibility() == View.GONE);
        settle();
        return screen;
    }

    /** Lets the replies still under way (the screens load twice when they open) arrive. */
    public static void settle() {
        // Two seconds of main-looper time first, then the common settle of PortalTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PortalTest.settle();
    }

    public static void idleUntilToast(String text) {
        // Waits until the latest toast has exactly this text; idleUntil decides what happens if it
        // never shows.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView groups(GroupManagement screen) {
        // The group screen uses the id rvAccounts for its list.
        return screen.findViewById(R.id.rvAccounts);
    }

    private static Map<String, Object> group(long userId, String name) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("user_id", userId);
        group.put("name", name);
        // A new group starts with no members, no sharing and access level 0.
        group.put("total_members", 0L);
        group.put("shared", 0L);
        group.put("access_level", 0L);
        return group;
    }

    /** A shared group of the owner, shared with the other user at the level. */
    private static Map<String, Object> shared(long owner, String name, long level) {
        Map<String, Object> group = group(owner, name);
        group.put("shared", 1L);
        // A LinkedHashMap keeps access_level ahead of user_id, the order the shared_data string
        // assertions expect.
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("access_level", level);
        // 3 - owner picks the other of users 1 and 2: owner 2 shares with user 1, and owner 1 with
        // user 2.
        share.put("user_id", 3 - owner);
        group.put("shared_data", List.of(share));
        // Returns the map the store holds, so tests read the server's later changes straight from
        // it.
        return api.store().insert("groups", group);
    }

    /** Opens the edit dialog of the row and waits for the group's data. */
    private static View editRow(GroupManagement screen, int position) {
        row(groups(screen), position).findViewById(R.id.tvUpdate).performClick();
        View form = dialog(screen, EditGroupDialog.TAG);
        // The form is filled by a server reply, so the test waits until the name field is no
        // longer empty.
        idleUntil(() -> !text(form, R.id.etName).isEmpty());
        return form;
    }

    @Test
    public void listsSearchesAndPagesGroups() {
        // Thirty groups are added to the customer's existing Customers group, 31 in all.
        for (int i = 1; i <= 30; i++) {
            api.store().insert("groups", group(2, "Team " + i));
        }
        GroupManagement screen = openGroups("customer", "customer123");
        RecyclerView rv = groups(screen);
        // The first page holds 25 of the 31 groups.
        assertEquals("Showing 25 of 31 groups", text(screen, R.id.tvCounter));
        assertEquals("Customers", text(row(rv, 0), R.id.tvGroupName));
        assertEquals("2 members", text(row(rv, 0), R.id.tvMemberCount));

        // Scrolling to the end loads the remaining 6 groups.
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 31);
        assertEquals("Showing 31 of 31 groups", text(screen, R.id.tvCounter));

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("team", true);
        // "team" matches only the 30 added groups, and the first page again holds 25 of them.
        idleUntil(() -> text(screen, R.id.tvCounter).equals("Showing 25 of 30 groups"));
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 30);
        assertEquals("Showing 30 of 30 groups", text(screen, R.id.tvCounter));

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("team 3", true);
        // "team 3" matches just Team 3 and Team 30.
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Team 3", text(row(rv, 0), R.id.tvGroupName));
        assertEquals("Team 30", text(row(rv, 1), R.id.tvGroupName));
    }

    /** Sets the first user of the open picker (SelectUsersDialog*) to the access level, ticks it if asked, confirms. */
    private static void pickFirstUser(GroupManagement screen, boolean tick, int levelId) {
        // The picker is found by its tag "contacts_dialog", not by its class.
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("contacts_dialog");
        RecyclerView users = picker.getView().findViewById(R.id.rvContacts);
        // Waits until the adapter is set and the first row is bound, since the users arrive from
        // the server.
        idleUntil(() -> users.getAdapter() != null && users.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Portal Admin", text(row(users, 0), R.id.tvName));
        if (tick) {
            // Callers pass false where the user is already among the group's users.
            row(users, 0).performClick();
        }
        row(users, 0).findViewById(levelId).performClick();
        picker.getView().findViewById(R.id.btnOk).performClick();
        // Drains the main looper so the picker's result reaches the form before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsASharedGroupWithAssignedUsers() {
        GroupManagement screen = openGroups("customer", "customer123");
        screen.findViewById(R.id.ivCreateGroup).performClick();
        View form = dialog(screen, CreateGroupDialog.TAG);
        ((TextView) form.findViewById(R.id.etName)).setText("VIP Clients");
        form.findViewById(R.id.rbShared).performClick();
        form.findViewById(R.id.rbRead).performClick();
        ((AppCompatSpinner) form.findViewById(R.id.spinnerNotifications)).setSelection(1);
        form.findViewById(R.id.tvAsignUsers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickFirstUser(screen, true, R.id.rbWrite);
        assertEquals("1 users selected", text(form, R.id.tvAsignUsers));
        form.findViewById(R.id.tvCreate).performClick();
        idleUntilToast("Group created successfully");

        Map<String, Object> made = api.store().where("groups", "name", "VIP Clients").get(0);
        assertEquals(1L, made.get("shared"));
        // The group's own level comes from rbRead (1), the user's level from rbWrite in the picker
        // (2), and notify from spinner item 1.
        assertEquals(1L, made.get("access_level"));
        assertEquals("SMS", made.get("notify"));
        assertEquals("[{access_level=2, user_id=1}]", made.get("shared_data").toString());
        assertEquals("OPEN_GROUP_MANAGEMENT_SCREEN", api.store().table("notifications").get(4).get("open_activity"));
        // The new group joins Customers in the list.
        idleUntil(() -> groups(screen).getAdapter().getItemCount() == 2);
    }

    @Test
    public void editsAGroupAndItsUsers() {
        Map<String, Object> partners = shared(2, "Partners", 1);
        GroupManagement screen = openGroups("customer", "customer123");
        // Row 1, because Customers sits at row 0.
        View form = editRow(screen, 1);
        assertEquals("Partners", text(form, R.id.etName));
        assertTrue(((RadioButton) form.findViewById(R.id.rbShared)).isChecked());
        assertEquals("1 user(s)", text(form, R.id.tvAsignUsers));
        ((TextView) form.findViewById(R.id.etName)).setText("Key Partners");
        form.findViewById(R.id.tvAsignUsers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // rbProtected gives level 3 to the user already shared at level 1.
        pickFirstUser(screen, false, R.id.rbProtected);
        form.findViewById(R.id.tvCreate).performClick();
        idleUntilToast("Group updated successfully");
        // Read from the map shared returned, which holds the server's update.
        assertEquals("Key Partners", partners.get("name"));
        assertEquals("[{access_level=3, user_id=1}]", partners.get("shared_data").toString());
    }

    @Test
    public void savingWithoutThePickerKeepsTheGroupsUsers() {
        Map<String, Object> partners = shared(2, "Partners", 1);
        GroupManagement screen = openGroups("customer", "customer123");
        View form = editRow(screen, 1);
        // Changes only the group's own level, which rbWrite sets to 2.
        form.findViewById(R.id.rbWrite).performClick();
        form.findViewById(R.id.tvCreate).performClick();
        idleUntilToast("Group updated successfully");
        assertEquals(2L, partners.get("access_level"));
        // Without the picker, shared_data keeps the user at level 1.
        assertEquals("[{access_level=1, user_id=1}]", partners.get("shared_data").toString());
    }

    @Test
    public void deletesAGroupWithItsMembers() {
        GroupManagement screen = openGroups("customer", "customer123");
        // Row 0 is Customers, the group with id 1.
        swipeAndTapHidden(groups(screen), 0);
        confirm();
        idleUntilToast("Group deleted successfully");
        assertEquals(null, api.store().find("groups", 1));
        // Deleting the group also removes its member rows.
        assertTrue(api.store().where("members", "group_id", 1).isEmpty());
        idleUntil(() -> groups(screen).getAdapter().getItemCount() == 0);
    }

    /** Opens the add-member dialog of the first row and sends the name and phone. */
    private static void addMember(GroupManagement screen, String name, String phone) {
        row(groups(screen), 0).findViewById(R.id.ivAddMembers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etName)).setText(name);
        ((TextView) dialog.findViewById(R.id.etPhone)).setText(phone);
        dialog.findViewById(R.id.tvAdd).performClick();
    }

    @Test
    public void addsAMember() {
        GroupManagement screen = openGroups("customer", "customer123");
        addMember(screen, "Cara", "923031234567");
        idleUntilToast("Member added successfully");
        // The group's 2 existing members plus the added one make 3.
        assertEquals(3, api.store().where("members", "group_id", 1).size());
        idleUntil(() -> text(row(groups(screen), 0), R.id.tvMemberCount).equals("3 members"));
    }

    @Test
    public void memberFormsAreCheckedOnTheDeviceAndByTheServer() {
        GroupManagement screen = openGroups("customer", "customer123");
        // An empty phone is refused on the device with a toast.
        addMember(screen, "Cara", "");
        assertEquals("Please Enter Phone", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // "12345" passes the device check, but its 5 digits are refused by the server.
        addMember(screen, "Cara", "12345");
        assertEquals("The phone must be a number of 10 to 15 digits.", errors().get(0));
        // Neither attempt adds a member, so the group still has 2.
        assertEquals(2, api.store().where("members", "group_id", 1).size());
    }

    /** Puts the text in a file on the device's storage and picks it from the first row's import. */
    private static void importFile(GroupManagement screen, String name, String content) throws Exception {
        grantStorage();
        deviceFile(name, content.getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(groups(screen), 0).findViewById(R.id.llImport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // chooseFile picks the device file by its name in the chooser that import opened.
        chooseFile(name);
    }

    @Test
    public void importsAFileOfMembersInChunks() throws Exception {
        GroupManagement screen = openGroups("customer", "customer123");
        // a header row, two members, a row that is no member, and 1.2 MB of blank lines (two chunks)
        importFile(screen, "members.csv", "Name,Phone\nCara,923031234567\nDan,923041234567\nEve,12\n"
                + "\n".repeat(1_200_000));
        // The header row is not counted, the two valid rows are imported, "Eve,12" is the one
        // skipped row, and the blank lines count as neither.
        idleUntilToast("2 members imported, 1 rows skipped");
        assertFalse(screen.pd.isShowing());
        // 2 existing members plus 2 imported make 4.
        assertEquals(4L, api.store().find("groups", 1).get("total_members"));
        assertEquals("Dan", api.store().where("members", "phone", "923041234567").get(0).get("name"));
        idleUntil(() -> text(row(groups(screen), 0), R.id.tvMemberCount).equals("4 members"));
    }

    @Test
    public void importWithoutMembersShowsTheServersErrors() throws Exception {
        GroupManagement screen = openGroups("customer", "customer123");
        // A file with only a header gives the server no members, so it answers with errors.
        importFile(screen, "header.csv", "Name,Phone\n");
        assertEquals("No members were found in the file (name, phone on each row)", errors().get(0));
        assertFalse(screen.pd.isShowing());
    }

    @Test
    public void exportsMembersToTheDownloadSection() {
        GroupManagement screen = openGroups("customer", "customer123");
        row(groups(screen), 0).findViewById(R.id.llExport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks the xlsx format before exporting.
        dialog.findViewById(R.id.rbXlsx).performClick();
        dialog.findViewById(R.id.tvExport).performClick();
        idleUntilToast("Members exported, see the download section");
        Map<String, Object> download = last("downloads");
        assertEquals("{Download Type=group, Title=Members of Customers, Groups=Customers, Total Members=2}",
                download.get("details").toString());
        String path = download.get("file_path").toString();
        assertTrue(path.endsWith(".xlsx"));
        // Reads the exported rows from the store's exports folder, using the file name after the
        // last slash of file_path.
        assertEquals("[[Name, Phone], [Ahmed, 923001234567], [Bushra, 923011234567]]",
                portal.Files.rows(api.store(), "exports/" + path.substring(path.lastIndexOf('/') + 1)).toString());

        // A second export without choosing a format produces a csv file.
        row(groups(screen), 0).findViewById(R.id.llExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvExport).performClick();
        // Waits until a newer downloads row takes the place of the first one.
        idleUntil(() -> last("downloads") != download);
        assertTrue(last("downloads").get("file_path").toString().endsWith(".csv"));
    }

    @Test
    public void aGroupSharedForReadingOffersOnlyItsExport() {
        // Owned by user 1 and shared with user 2, the customer, at level 1.
        shared(1, "Sales Team", 1);
        GroupManagement screen = openGroups("customer", "customer123");
        // The customer sees its own Customers group and Sales Team.
        assertEquals("Showing 2 of 2 groups", text(screen, R.id.tvCounter));
        View row = row(groups(screen), 1);
        assertEquals("Sales Team", text(row, R.id.tvGroupName));
        assertEquals(View.GONE, row.findViewById(R.id.rlAddMembers).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llImport).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llExport).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cvEdit).getVisibility());
        swipeAndTapHidden(groups(screen), 1);
        // The refusal comes from the device as a toast, with its text exactly as the app shows it.
        assertEquals("You are not allowed to deleted this group!.", ShadowToast.getTextOfLatestToast());
        // The table still holds all three rows, so nothing was deleted.
        assertEquals(3, api.store().table("groups").size());
    }

    @Test
    public void createWithoutANameIsRefusedAndAnExpiredSessionAsksToSignInAgain() {
        GroupManagement screen = openGroups("customer", "customer123");
        screen.findViewById(R.id.ivCreateGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment create = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CreateGroupDialog.TAG);
        create.getView().findViewById(R.id.tvCreate).performClick();
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        create.dismiss();

        // Closes the customer's session in the store, so the next request is refused as expired.
        api.store().closeSession(screen.loginResponse.getUser().getApiSessionId());
        swipeAndTapHidden(groups(screen), 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnYes).performClick();
        // Waits for the confirm dialog to close before looking for the next one.
        idleUntil(() -> !confirm.isShowing());
        // The dialog now shown is the one asking to sign in again, with its Yes button.
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        assertNotNull(expired.findViewById(R.id.btnYes));
        // The group survives, since the delete request was refused.
        assertNotNull(api.store().find("groups", 1));
    }

    @Test
    public void usersDialogFindsByNameShowsAllWhenClearedAndComesBackAfterTheProcessEnded() throws Exception {
        GroupManagement screen = openGroups("customer", "customer123");
        // Two users, each with an access value given as a string.
        ArrayList<UsersAccessLevel> users = new Gson().fromJson("[{\"id\": 1, \"name\": \"Sara\", \"access\": \"0\"}, {\"id\": 2, \"name\": \"Kalim\", \"access\": \"1\"}]",
                new TypeToken<ArrayList<UsersAccessLevel>>() {}.getType());
        ShowUsersDialog.display(screen.getSupportFragmentManager(), users);
        View dialog = dialog(screen, ShowUsersDialog.TAG);
        SearchView search = dialog.findViewById(R.id.svMembers);
        // "lim" matches only the second user's name.
        search.setQuery("lim", true);
        assertEquals(1, count(dialog.findViewById(R.id.rvContacts)));
        // Clearing the query without submitting it brings back both users.
        search.setQuery("", false);
        assertEquals(2, count(dialog.findViewById(R.id.rvContacts)));

        // After shownAgain, the dialog found by its tag on the returned screen must still list
        // both users.
        GroupManagement again = shownAgain(screen, ShowUsersDialog.class);
        assertEquals(2, count(dialog(again, ShowUsersDialog.TAG).findViewById(R.id.rvContacts)));
    }
}
