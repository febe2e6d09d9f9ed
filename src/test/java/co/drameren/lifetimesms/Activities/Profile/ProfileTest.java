/*
 * Signs in as the seeded customer and drives the Profile screen and its edit screen against the
 * fake API. The tests cover the details shown, the avatar sheet's view and replace actions, an
 * offline pick, a profile edit, and the checks on a password change. openProfile is the entry
 * point for each test. avatarAction and pickAvatar build on it: they tap the avatar, find the
 * sheet's button by its label, and answer the file picker with a three-byte file. Assertions read
 * both the screens and the store: user 2's row, the stored avatar file and the LoggedIn flag in
 * TinyDB.
 */
package co.drameren.lifetimesms.Activities.Profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends PortalTest {

    /** Signs in as the customer and opens Profile from Home's avatar. */
    private static ActivityController<Profile> openProfile() {
        Home home = signInHome("customer", "customer123");
        // Idling one second moves past the window in which Home ignores taps as double taps, so
        // the avatar click is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.civProfile).performClick();
        // Home only records the intent it started. Building Profile from that intent runs it as
        // Home asked, and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(Profile.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Taps the avatar and then the action of the sheet it opens. */
    private static void avatarAction(Profile profile, String action) {
        profile.findViewById(R.id.civProfile).performClick();
        // The sheet is the latest dialog. Its buttons are found by their text in the window's view
        // tree, not by id.
        click((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the tree depth first for a Button whose text equals the label exactly, and clicks
     * the first one found. It returns performClick's result, or false when no button in the
     * subtree matches; a missing label therefore leaves the test without a click rather than
     * failing here.
     */
    private static boolean click(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(label)) {
                return child.performClick();
            }
            // A nested group returns true only when a matching button inside it handled the click;
            // otherwise the search goes on with the next sibling.
            if (child instanceof ViewGroup && click((ViewGroup) child, label)) {
                return true;
            }
        }
        return false;
    }

    /** Grants storage and picks a new avatar file in the picker the sheet opens. */
    private static void pickAvatar(Profile profile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted before the sheet action so that the action goes on to the picker
        // intent the next lines expect.
        grantStorage();
        avatarAction(profile, "Select new Profile Picture");
        Intent picker = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(app.getCacheDir(), "me.png");
        // Three known bytes are written so the upload can later be compared byte for byte with
        // what the fake server stores and serves.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The picker's result is handed to the screen as if the user had chosen the cached file,
        // which starts the upload.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void showsTheSignedInUsersDetails() {
        Profile profile = openProfile().get();
        assertEquals("Demo Customer", text(profile, R.id.tvName));
        assertEquals("customer", text(profile, R.id.tvUsername));
        assertEquals("4 Garden Road, Karachi", text(profile, R.id.tvAddress));
        assertEquals("2030-12-31", text(profile, R.id.tvSmsCreditExpiry));
        assertEquals("Weekly", text(profile, R.id.tvNotifications));
    }

    @Test
    public void showsTheAvatarFullScreen() {
        // User 2 is the customer. Giving it an avatar name first gives the View action a picture
        // to show, and that picture appears as a popup window.
        api.store().find("users", 2).put("avatar", "face.png");
        Profile profile = openProfile().get();
        avatarAction(profile, "View Profile Picture");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void newAvatarIsUploadedSignsOutAndIsServedWhereTheAppLoadsIt() throws Exception {
        Profile profile = openProfile().get();
        pickAvatar(profile);
        // The upload ends by starting the Login screen, so the test waits for a started activity
        // before checking the store.
        idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals("co.drameren.lifetimesms.Activities.Login",
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        String avatar = (String) api.store().find("users", 2).get("avatar");
        assertTrue(avatar.endsWith("me.png"));
        // The file is kept under avatars/ with the stored name, and its length of 3 matches the
        // bytes written in pickAvatar.
        assertEquals(3, api.store().files().get("avatars/" + avatar).length);
        // The upload also signs the user out on the device, so LoggedIn is false in the app's
        // TinyDB.
        assertFalse(new TinyDB(profile).getBoolean("LoggedIn"));

        // A fresh Profile loads the new avatar. The URL it loaded is taken from the last log entry
        // under the imagePath tag and fetched, so the check covers the served bytes, not only the
        // stored ones.
        avatarAction(openProfile().get(), "View Profile Picture");
        List<ShadowLog.LogItem> loaded = ShadowLog.getLogsForTag("imagePath");
        try (InputStream in = new URL(loaded.get(loaded.size() - 1).msg).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void offlineAvatarPickIsNotSent() throws Exception {
        Profile profile = openProfile().get();
        ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the pick hit the no-internet check, which shows as a
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        pickAvatar(profile);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedProfileIsSavedAndShown() {
        ActivityController<Profile> controller = openProfile();
        // follow taps ivEdit and returns the edit screen it started. controller stays on Profile
        // so that Profile can be paused and resumed later.
        EditPrifile edit = follow(controller.get(), R.id.ivEdit, EditPrifile.class);
        ((EditText) edit.findViewById(R.id.etName)).setText("Demo Buyer");
        ((EditText) edit.findViewById(R.id.etAddress)).setText("5 New Street, Lahore");
        ((RadioButton) edit.findViewById(R.id.rbMonthly)).setChecked(true);
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        // The edit screen finishes after a successful save, so isFinishing marks the end of the
        // request.
        idleUntil(edit::isFinishing);
        assertEquals("Demo Buyer", api.store().find("users", 2).get("name"));

        // Pausing and resuming Profile makes it show the saved name, the new address and Monthly
        // notifications.
        controller.pause().resume();
        assertEquals("Demo Buyer", text(controller.get(), R.id.tvName));
        assertEquals("5 New Street, Lahore", text(controller.get(), R.id.tvAddress));
        assertEquals("Monthly", text(controller.get(), R.id.tvNotifications));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndMatchingNewOnes() {
        EditPrifile edit = follow(openProfile().get(), R.id.ivEdit, EditPrifile.class);
        ((EditText) edit.findViewById(R.id.etNewPassword)).setText("newpass1");
        ((EditText) edit.findViewById(R.id.etRepeatNewPassword)).setText("newpass2");
        ((EditText) edit.findViewById(R.id.etCurrentPassword)).setText("customer123");
        // New passwords that differ are refused on the screen with a toast.
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals("New Password can't be different", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.etRepeatNewPassword)).setText("newpass1");
        ((EditText) edit.findViewById(R.id.etCurrentPassword)).setText("wrong1");
        // Matching new passwords with a wrong current one come back from the server as one error,
        // and the stored password stays customer123.
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals(List.of("The current password is incorrect."), errors());
        assertEquals("customer123", api.store().find("users", 2).get("password"));

        ((EditText) edit.findViewById(R.id.etCurrentPassword)).setText("customer123");
        // Only with the right current password does the save succeed, the screen finish, and user
        // 2's password become newpass1.
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("newpass1", api.store().find("users", 2).get("password"));
    }
}
