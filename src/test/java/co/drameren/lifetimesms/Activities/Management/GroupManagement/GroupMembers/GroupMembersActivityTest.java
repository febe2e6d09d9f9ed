/*
 * Drives the group-members screen of a signed-in customer against the seeded store, covering the
 * member list with its counter and paging, search, swipe-to-remove and editing through a dialog.
 * Each test opens the screen through openMembers, which waits for the first load to end, and then
 * acts on the RecyclerView rows. It checks both the screen and the rows the store holds
 * afterwards. The store starts with group 1 holding two members, ids 1 and 2, and the tests rely
 * on those ids.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupMembers;

import static co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagementTest.idleUntilToast;
import static co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagementTest.openGroups;
import static co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagementTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GroupMembersActivityTest extends PortalTest {

    /** The customer's group "Customers" (Ahmed, Bushra) opened from its row in GroupManagement. */
    private static GroupMembersActivity openMembers() {
        // Taps the group row on the groups screen and waits for the members screen. The first load
        // is over only when the progress overlay is GONE, and settle then lets the remaining
        // main-thread work run before any row is read.
        GroupMembersActivity screen = follow(openGroups("customer", "customer123"), R.id.llMain, GroupMembersActivity.class);
        idleUntil(() -> screen.findViewById(R.id.rlProgress).getVisibility() == View.GONE);
        settle();
        return screen;
    }

    private static RecyclerView members(GroupMembersActivity screen) {
        return screen.findViewById(R.id.rvAccounts);
    }

    @Test
    public void listsSearchesAndPagesMembers() {
        // Adds 30 members to group 1, with i running from 10 to 39. With the two seeded members
        // the group holds 32, which is more than a first page of 25, so paging is exercised. Every
        // added phone starts with 9230000000, so none of them matches the later search.
        for (int i = 10; i < 40; i++) {
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("group_id", 1L);
            member.put("name", "Guest " + i);
            member.put("phone", "9230000000" + i);
            api.store().insert("members", member);
        }
        GroupMembersActivity screen = openMembers();
        RecyclerView rv = members(screen);
        assertEquals("Showing 25 of 32 members", text(screen, R.id.tvCounter));
        assertEquals("Ahmed", text(row(rv, 0), R.id.tvTitle));
        assertEquals("923001234567", text(row(rv, 0), R.id.tvMsg));

        // Scrolling to the end asks for the next page. A count of 32 shows that the remaining 7
        // rows were appended to the first 25.
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 32);
        assertEquals("Showing 32 of 32 members", text(screen, R.id.tvCounter));

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("923011", true);
        // The query is submitted, and the list must shrink to exactly one item: only the second
        // seeded member matches this phone prefix. The 100 ms idle runs any main-thread work due
        // in that window before the row is read.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Bushra", text(row(rv, 0), R.id.tvTitle));
    }

    @Test
    public void removesAMember() {
        GroupMembersActivity screen = openMembers();
        swipeAndTapHidden(members(screen), 0);
        confirm();
        idleUntilToast("Member removed successfully");
        // Removing member 1 must delete its row and bring the group's stored total_members down
        // from 2 to 1. The list then shrinks to one row.
        assertEquals(null, api.store().find("members", 1));
        assertEquals(1L, api.store().find("groups", 1).get("total_members"));
        idleUntil(() -> members(screen).getAdapter().getItemCount() == 1);
    }

    /** Opens the edit dialog of the row and sends the name and phone. */
    private static void edit(GroupMembersActivity screen, int position, String name, String phone) {
        // Row position 1 is member id 2. The row's tvUpdate opens a dialog, which is taken as the
        // latest dialog shown. The dialog's own tvUpdate then sends the change.
        row(members(screen), position).findViewById(R.id.tvUpdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etName)).setText(name);
        ((TextView) dialog.findViewById(R.id.etPhone)).setText(phone);
        dialog.findViewById(R.id.tvUpdate).performClick();
    }

    @Test
    public void editsAMember() {
        GroupMembersActivity screen = openMembers();
        edit(screen, 1, "Bushra Ali", "923019999999");
        idleUntilToast("Member updated successfully");
        Map<String, Object> member = api.store().find("members", 2);
        assertEquals("Bushra Ali", member.get("name"));
        assertEquals("923019999999", member.get("phone"));
        idleUntil(() -> text(row(members(screen), 1), R.id.tvTitle).equals("Bushra Ali"));
    }

    @Test
    public void editToAPhoneAlreadyInTheGroupIsRefused() {
        GroupMembersActivity screen = openMembers();
        // Giving the second member the first member's phone must be refused. Exactly one error is
        // reported and the stored phone keeps its old value.
        edit(screen, 1, "Bushra", "923001234567");
        assertEquals(1, errors().size());
        assertEquals("923011234567", api.store().find("members", 2).get("phone"));
    }
}
