/*
 * Tests the VoiceListing screen reached the way the notifications list opens it. open() signs in,
 * renders one voice-management notification through AdapterNotification, taps it and builds the
 * activity from the intent Home started. The tests then check paging and search through the
 * counter text, an admin creating a text-to-speech voice, and a customer deleting one. Stored rows
 * are read back through AudiosTest.voice, and the static VoiceListing.isFromUpdate flag is reset
 * before each test.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Management.ManagementScreens;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments.CreateVoiceDialog;
import co.drameren.lifetimesms.Activities.Notifications.Models.Notification;
import co.drameren.lifetimesms.Adapters.AdapterNotification;
import co.drameren.lifetimesms.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VoiceListingTest extends ManagementScreens {

    @Before
    public void noReloadPending() {
        // Static state outlives a single test, so it is cleared so that each screen starts with no
        // reload pending.
        VoiceListing.isFromUpdate = false;
    }

    /** Signs in and taps a notification row of voice management, as the notifications list shows it. */
    private static VoiceListing open(String user, String password) {
        Home home = signInHome(user, password);
        // The notification's data field is itself a JSON string, hence the doubly escaped quotes;
        // open_activity is the value that routes the tap to voice management.
        ArrayList<Notification> notifications = new Gson().fromJson(
                "[{\"id\":9,\"data\":\"{\\\"message\\\":{\\\"color\\\":\\\"info\\\",\\\"title\\\":\\\"Voice approved\\\","
                        + "\\\"message\\\":\\\"Your voice was approved.\\\"}}\",\"open_activity\":\"OPEN_VOICE_MANAGEMENT_SCREEN\"}]",
                new TypeToken<ArrayList<Notification>>() {
                }.getType());
        // A bare RecyclerView with a layout manager is enough to bind and click the adapter's row
        // without opening the notifications screen.
        RecyclerView rv = new RecyclerView(home);
        rv.setLayoutManager(new LinearLayoutManager(home));
        rv.setAdapter(new AdapterNotification(notifications, home, 1));
        row(rows(rv, 1), 0).findViewById(R.id.rl).performClick();
        // The started intent is replayed into a new VoiceListing, so the screen gets whatever
        // extras the tap put on it.
        return Robolectric.buildActivity(VoiceListing.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView list(VoiceListing screen, int count) {
        return rows(screen.findViewById(R.id.rvAccounts), count);
    }

    @Test
    public void opensFromANotificationAndListsSearchesAndPages() {
        // 25 admin promos plus the 3 seeded voices give 28 rows, 25 of them on the first page.
        addRows("voices", 25, Map.of("user_id", 1, "username", "admin", "title", "Promo %02d", "path", "promo%d.mp3", "approve", 1));
        VoiceListing screen = open("admin", "admin123");
        RecyclerView rv = list(screen, 25);
        assertEquals("Greeting", text(row(rv, 0), R.id.tvTitle));
        scrollToEnd(rv);
        list(screen, 28);
        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("draft", true);
        assertEquals("Draft", text(row(list(screen, 1), 0), R.id.tvTitle));
        // The counter reflects the filtered total, 1 of 1.
        assertEquals("Showing 1 of 1 voices", text(screen, R.id.tvCounter));
    }

    @Test
    public void adminCreatesATextToSpeechVoiceAndComesBackToTheList() {
        VoiceListing screen = open("admin", "admin123");
        list(screen, 3);
        screen.findViewById(R.id.ivCreateAccount).performClick();
        View form = form(screen, CreateVoiceDialog.TAG);
        ((Spinner) form.findViewById(R.id.spinnerZong)).setSelection(1);
        ((EditText) form.findViewById(R.id.etTitle)).setText("Closing time");
        ((RadioButton) form.findViewById(R.id.rbText)).setChecked(true);
        ((EditText) form.findViewById(R.id.etTextToSpeech)).setText("We close at nine tonight.");
        form.findViewById(R.id.tvCreate).performClick();
        // Three seeded rows plus the new one make four, with the new one last at index 3.
        RecyclerView rv = list(screen, 4);
        assertEquals("Voice created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Closing time", text(row(rv, 3), R.id.tvTitle));
        Map<String, Object> voice = AudiosTest.voice("Closing time");
        assertEquals("We close at nine tonight.", voice.get("text_to_speech"));
        // A voice created by the admin is stored already approved (1).
        assertEquals(1L, ((Number) voice.get("approve")).longValue());
        assertTrue((String) voice.get("info"), ((String) voice.get("info")).contains("\"zong\":2,"));
    }

    @Test
    public void deletedVoiceLeavesTheList() {
        VoiceListing screen = open("customer", "customer123");
        // Customer row 1 is Draft, so Offer is the row left.
        swipeAndTapHidden(list(screen, 2), 1);
        confirm();
        RecyclerView rv = list(screen, 1);
        assertEquals("Voice removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Offer", text(row(rv, 0), R.id.tvTitle));
        assertNull(AudiosTest.voice("Draft"));
    }
}
