/*
 * Tests the mask screen for a customer and for an admin: listing, search and paging, creating
 * masks with images and, for admins, an assigned user, then editing, deleting, form checks and an
 * expired session. Screens are reached from Home or the Management hub with the seeded accounts.
 * Create and edit forms are read only once their spinners are filled. Image and user choices are
 * answered by the shared helpers and by driving the SearchUsers activity that the form starts.
 * Results are checked in the masks table, the stored files, toasts and the login data kept in
 * TinyDB.
 */
package co.drameren.lifetimesms.Activities.Management.MaskManagemnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.ManagementScreens;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.CreateMaskDialog;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.UpdateMaskDialog;
import co.drameren.lifetimesms.Activities.Management.SearchUsers;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class MaskManagementTest extends ManagementScreens {

    /**
     * Hands the masks list and the row count the caller expects to the shared rows helper. Callers
     * use it both to wait on a load and to get the list.
     */
    private static RecyclerView list(MaskManagement screen, int count) {
        return rows(screen.findViewById(R.id.rvMasks), count);
    }

    /**
     * Opens the create dialog from the add button. Its view is returned only after the zong
     * spinner has an adapter, so no field is set before the server data has arrived.
     */
    private static View createForm(MaskManagement screen) {
        screen.findViewById(R.id.ivCreateAccount).performClick();
        return form(screen, CreateMaskDialog.TAG);
    }

    private static Map<String, Object> mask(String name) {
        // Returns the first mask with exactly that name, or null when there is none, so a refused
        // create can be checked as leaving no row.
        List<Map<String, Object>> found = api.store().where("masks", "name", name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static LoginResponse loginData() {
        // Parses the login data the app saved in TinyDB under LoginData with Gson. The edit test
        // reads the mask names kept in it.
        return new Gson().fromJson(new TinyDB(RuntimeEnvironment.getApplication()).getString("LoginData"), LoginResponse.class);
    }

    /** Picks a user in SearchUsers, started by a tap on the form's user field. */
    private static void pickUser(MaskManagement screen, View form, int position) {
        // Tapping the user field starts SearchUsers, and the test builds that activity from the
        // Intent that was started. It selects the row at position and lays the list out again. It
        // then taps the confirm button, which must finish the picker.
        form.findViewById(R.id.etUser).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        SearchUsers users = Robolectric.buildActivity(SearchUsers.class, next).setup().get();
        RecyclerView rv = rows(users.findViewById(R.id.rvAccounts), 1);
        row(rv, position).performClick();
        layout(rv);
        users.findViewById(R.id.ivSelectedUsers).performClick();
        assertTrue(users.isFinishing());
    }

    @Test
    public void listsSearchesAndPagesTheMasks() {
        // Adds 27 masks named BULK01 to BULK27; addRows fills the %02d. Together with the 3 seeded
        // masks an admin sees 30: 25 on the first page and all 30 after scrolling. The lower-case
        // query "demo" then leaves the two seeded masks with DEMO in their names, DEMOSHOP first,
        // so matching ignores case.
        addRows("masks", 27, Map.of("user_id", 1, "username", "admin", "name", "BULK%02d", "type", 1, "approve", 1,
                "default", 0, "promotions", 0));
        MaskManagement screen = fromHome("admin", "admin123", R.id.ll1, MaskManagement.class);
        RecyclerView rv = list(screen, 25);
        assertEquals("PORTAL", text(row(rv, 0), R.id.tvUsername));
        scrollToEnd(rv);
        list(screen, 30);
        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("demo", true);
        rv = list(screen, 2);
        assertEquals("DEMOSHOP", text(row(rv, 0), R.id.tvUsername));
    }

    @Test
    public void userCreatesAMaskThatWaitsForApproval() throws Exception {
        // A customer reaching the screen through the Management hub sees only its own 2 masks, and
        // its form hides the mask-type choice.
        MaskManagement screen = fromHub("customer", "customer123", R.id.cvMaskManagement, MaskManagement.class);
        list(screen, 2);
        View form = createForm(screen);
        assertEquals(View.GONE, form.findViewById(R.id.rgMaskType).getVisibility());
        ((EditText) form.findViewById(R.id.etMask)).setText("NEWSHOP");
        // The letter head and the related document are picked separately. Each pickImage answers
        // the picker that the tap just before it started.
        form.findViewById(R.id.tvSelectLetterHead).performClick();
        pickImage(screen, "head.png");
        form.findViewById(R.id.tvSelectRelatedDocuments).performClick();
        pickImage(screen, "shop.png");
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> "Mask created successfully".equals(ShadowToast.getTextOfLatestToast()));

        // A customer's mask is stored unapproved (approve 0) and owned by the customer, id 2. The
        // letter head file sits under masks/letter_heads/ with the name recorded in the row, and
        // one document is listed. The new mask is appended as the third row.
        Map<String, Object> mask = mask("NEWSHOP");
        assertEquals(0L, ((Number) mask.get("approve")).longValue());
        assertEquals(2L, ((Number) mask.get("user_id")).longValue());
        assertNotNull(api.store().files().get("masks/letter_heads/" + mask.get("letter_head")));
        assertEquals(1, ((List<?>) mask.get("documents")).size());
        RecyclerView rv = list(screen, 3);
        assertEquals("NEWSHOP", text(row(rv, 2), R.id.tvUsername));
    }

    @Test
    public void adminCreatesAnApprovedMaskForAUser() throws Exception {
        MaskManagement screen = fromHome("admin", "admin123", R.id.ll1, MaskManagement.class);
        View form = createForm(screen);
        // The admin form's zong spinner has 3 entries. Choosing index 1 and typing 0.8 must both
        // end up in the mask's info JSON, which the asserts search as text for "zong":2 and
        // "zong":0.8.
        Spinner zong = form.findViewById(R.id.spinnerZong);
        assertEquals(3, zong.getAdapter().getCount());
        zong.setSelection(1);
        ((RadioButton) form.findViewById(R.id.rbBranded)).setChecked(true);
        ((EditText) form.findViewById(R.id.etMask)).setText("SHOPNOW");
        ((EditText) form.findViewById(R.id.etSignature)).setText("Demo Shop");
        ((EditText) form.findViewById(R.id.etZong)).setText("0.8");
        ((SwitchCompat) form.findViewById(R.id.switchAssignUser)).setChecked(true);
        // Assigning the mask to picker row 0 fills the user field with that account's display
        // name.
        pickUser(screen, form, 0);
        assertEquals("Demo Customer", text(form, R.id.etUser));
        form.findViewById(R.id.tvSelectLetterHead).performClick();
        pickImage(screen, "head.png");
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> "Mask created successfully".equals(ShadowToast.getTextOfLatestToast()));

        // An admin's mask is approved at once and owned by the picked user, id 2. Type 1 follows
        // from the branded option.
        Map<String, Object> mask = mask("SHOPNOW");
        assertEquals(2L, ((Number) mask.get("user_id")).longValue());
        assertEquals(1L, ((Number) mask.get("approve")).longValue());
        assertEquals(1L, ((Number) mask.get("type")).longValue());
        assertEquals("Demo Shop", mask.get("signature"));
        assertTrue((String) mask.get("info"), ((String) mask.get("info")).contains("\"zong\":2,"));
        assertTrue((String) mask.get("info"), ((String) mask.get("info")).contains("\"zong\":0.8,"));

        // A second form with assignment switched on but no user picked is refused with that single
        // error. Nothing is stored, even though a name and a letter head were given.
        View next = createForm(screen);
        ((RadioButton) next.findViewById(R.id.rbBranded)).setChecked(true);
        ((EditText) next.findViewById(R.id.etMask)).setText("SHOPTWO");
        ((SwitchCompat) next.findViewById(R.id.switchAssignUser)).setChecked(true);
        next.findViewById(R.id.tvSelectLetterHead).performClick();
        pickImage(screen, "head.png");
        next.findViewById(R.id.tvCreate).performClick();
        assertEquals(List.of("Please select the user to assign the mask to."), errors());
        assertNull(mask("SHOPTWO"));
    }

    @Test
    public void userEditReachesTheSenderList() {
        // The customer edits its first mask. The edit form starts filled with the mask's name and
        // already shows the saved letter head, so the save goes through without a new image.
        MaskManagement screen = fromHome("customer", "customer123", R.id.ll1, MaskManagement.class);
        row(list(screen, 2), 0).findViewById(R.id.tvUpdate).performClick();
        View form = form(screen, UpdateMaskDialog.TAG);
        assertEquals("DEMOSHOP", text(form, R.id.etMask));
        assertEquals(View.VISIBLE, form.findViewById(R.id.rlSelectedLetterheadView).getVisibility());
        ((EditText) form.findViewById(R.id.etMask)).setText("DEMOSTORE");
        form.findViewById(R.id.tvCreate).performClick();
        // Waits until the new name appears in the saved login data, then checks that the old name
        // is gone. It then waits until the first row shows the new name, with the list still at 2
        // rows.
        idleUntil(() -> loginData().getMasks().contains("DEMOSTORE"));
        assertFalse(loginData().getMasks().contains("DEMOSHOP"));
        RecyclerView rv = list(screen, 2);
        idleUntil(() -> text(row(rv, 0), R.id.tvUsername).equals("DEMOSTORE"));
    }

    @Test
    public void adminEditSendsTheUserPickedWhileEditing() {
        // The admin sees all 3 seeded masks. Row 0 is PORTAL, owned by admin, whose username fills
        // the edit form.
        MaskManagement screen = fromHome("admin", "admin123", R.id.ll1, MaskManagement.class);
        row(list(screen, 3), 0).findViewById(R.id.tvUpdate).performClick();
        View form = form(screen, UpdateMaskDialog.TAG);
        assertEquals("admin", text(form, R.id.etUser));
        // Picking picker row 0 while editing shows that user's username. Saving moves PORTAL to
        // that user, changing both username and user_id (to 2) in the store.
        pickUser(screen, form, 0);
        assertEquals("customer", text(form, R.id.etUser));
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> "Mask updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("customer", mask("PORTAL").get("username"));
        assertEquals(2L, ((Number) mask("PORTAL").get("user_id")).longValue());
    }

    @Test
    public void deletedMaskLeavesTheList() {
        MaskManagement screen = fromHome("customer", "customer123", R.id.ll1, MaskManagement.class);
        // Swiping the first row reveals a hidden button, and the deletion is confirmed. The list
        // drops to 1 row, DEMOSALE, and DEMOSHOP is gone from the store.
        swipeAndTapHidden(list(screen, 2), 0);
        confirm();
        RecyclerView rv = list(screen, 1);
        assertEquals("Mask removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("DEMOSALE", text(row(rv, 0), R.id.tvUsername));
        assertNull(mask("DEMOSHOP"));
    }

    @Test
    public void createIsRefusedWithoutNameOrLetterHeadOrWithATakenName() throws Exception {
        // Checks run in order: an empty name is caught first, then a missing letter head, both
        // reported by toast on the device. Only with both present is the request sent. The store
        // refuses "portal" because PORTAL exists, so the name check ignores case. The table stays
        // at its 3 seeded masks.
        MaskManagement screen = fromHome("customer", "customer123", R.id.ll1, MaskManagement.class);
        View form = createForm(screen);
        form.findViewById(R.id.tvCreate).performClick();
        assertEquals("Mask name cant be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etMask)).setText("portal");
        form.findViewById(R.id.tvCreate).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You cannot proceed without Letter Head!"));
        form.findViewById(R.id.tvSelectLetterHead).performClick();
        pickImage(screen, "head.png");
        form.findViewById(R.id.tvCreate).performClick();
        assertEquals(List.of("The name has already been taken."), errors());
        assertEquals(3, api.store().table("masks").size());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() {
        // Closing the session in the store makes the saved session id stale before the screen
        // loads. Home is opened directly, so the clock is moved 2 s to get past its 500 ms tap
        // guard. The screen then shows a dialog; confirming it starts Login and clears LoggedIn in
        // TinyDB.
        Home home = signInHome("customer", "customer123");
        api.store().closeSession(loginData().getUser().getApiSessionId());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        MaskManagement screen = follow(home, R.id.ll1, MaskManagement.class);
        confirm();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new TinyDB(screen).getBoolean("LoggedIn"));
    }
}
