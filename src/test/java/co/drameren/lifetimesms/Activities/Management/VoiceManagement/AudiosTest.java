/*
 * Drives the voice-management screen (Audios) end to end against the fake API store. It seeds
 * voice rows, opens the screen as admin or customer, and checks listing, paging, search, playback,
 * creating a voice from a device file, editing, deleting and form validation. Each test seeds data
 * through api.store(), opens the screen, acts on views and waits with idleUntil. It then asserts
 * on the rendered rows and on the stored rows read back through voice(). The static
 * Audios.isFromUpdate flag is shared between tests and is cleared before each one.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.ManagementScreens;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments.CreateVoiceDialog;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments.EditVoiceDialog;
import co.drameren.lifetimesms.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class AudiosTest extends ManagementScreens {
    @Before
    public void noReloadPending() {
        // The flag is static, so a value left by an earlier test would carry into the next screen;
        // clearing it gives each test a screen with no reload pending.
        Audios.isFromUpdate = false;
    }

    private static Audios open(String user, String password) {
        return fromHub(user, password, R.id.cvVoiceManagement, Audios.class);
    }

    private static RecyclerView list(Audios screen, int count) {
        return rows(screen.findViewById(R.id.recyclerView), count);
    }

    /**
     * Returns the first stored voice with exactly this title, or null when none matches, so tests
     * can prove a deletion or a refused create by checking for null.
     */
    static Map<String, Object> voice(String title) {
        List<Map<String, Object>> found = api.store().where("voices", "title", title);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the row while nothing plays and returns the title the player then plays. */
    private static String play(Audios screen, int position) {
        // ShadowMediaPlayer only prepares data sources it has media info for. Both seeded files
        // are registered at the URL the player requests, built from baseUrl by replacing the
        // "api/" segment with the voices asset folder. Each gets a 1000 ms duration and no
        // preparation delay.
        for (String path : new String[]{"greeting.mp3", "offer.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.baseUrl().replace("api/", "public/asset/files/voices/") + path),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ViewGroup player = screen.findViewById(R.id.jcplayer);
        ImageButton playPause = (ImageButton) player.getChildAt(0);
        // A pause icon means something from an earlier call is still playing; pausing it first
        // means the wait below sees the pause icon only because the tapped row started.
        if (shadowOf(playPause.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause) {
            playPause.performClick();
        }
        row(screen.findViewById(R.id.recyclerView), position).performClick();
        // Playback has begun once the play/pause button shows the pause icon again.
        idleUntil(() -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause);
        // The playing title is the first child of the player's second child.
        return ((TextView) ((ViewGroup) player.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void listsSearchesPagesAndPlaysTheVoices() {
        addRows("voices", 25, Map.of("user_id", 2, "username", "customer", "title", "Promo %02d", "path", "promo%d.mp3", "approve", 1));
        Audios screen = fromHome("admin", "admin123", R.id.ll2, Audios.class);
        // The 25 added promos fill the first page; the seeded voices only arrive after paging.
        RecyclerView rv = list(screen, 25);
        assertEquals("Greeting", text(row(rv, 0), R.id.tvTitle));
        assertEquals("Greeting", play(screen, 0));
        scrollToEnd(rv);
        // After paging there are 28 rows: 25 promos plus the 3 seeded voices the admin sees.
        list(screen, 28);
        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("offer", true);
        // Searching "offer" leaves the single Offer row, which is then played to check that the
        // filtered list still drives the player.
        list(screen, 1);
        assertEquals("Offer", play(screen, 0));
    }

    @Test
    public void userCreatesAVoiceFromAnAudioFile() throws Exception {
        grantStorage();
        deviceFile("hello.mp3", new byte[]{1, 2, 3});
        addRows("voices", 25, Map.of("user_id", 2, "username", "customer", "title", "Promo %02d", "path", "promo%d.mp3", "approve", 1));
        Audios screen = open("customer", "customer123");
        // The customer sees the 25 promos on the first page and 2 seeded voices on the next.
        list(screen, 25);
        screen.findViewById(R.id.ivCreateAccount).performClick();
        View form = form(screen, CreateVoiceDialog.TAG);
        ((EditText) form.findViewById(R.id.etTitle)).setText("Hello");
        ((RadioButton) form.findViewById(R.id.rbFile)).setChecked(true);
        form.findViewById(R.id.tvAudioFile).performClick();
        chooseFile("hello.mp3");
        form.findViewById(R.id.tvCreate).performClick();
        idleUntil(() -> "Voice created successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        scrollToEnd(rv);
        list(screen, 28);
        // 25 promos, 2 seeded voices and the new one make 28, so index 27 is the new voice at the
        // end.
        assertEquals("Hello", texts(rv, R.id.tvTitle).get(27));
        // the create reloaded the list once; a later resume keeps the pages shown
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        settle();
        // The count is still 28 after resume, so the resume did not reload the list back to a
        // single first page.
        assertEquals(28, count(rv));
        Map<String, Object> voice = voice("Hello");
        // A voice created by the customer is stored unapproved (approve 0), unlike the admin's
        // voice in VoiceListingTest.
        assertEquals(0L, ((Number) voice.get("approve")).longValue());
        // The upload is stored under voices/ with the chosen file's 3 bytes.
        assertEquals(3, api.store().files().get("voices/" + voice.get("path")).length);
    }

    @Test
    public void editSendsANewAudioFile() throws Exception {
        grantStorage();
        deviceFile("new.wav", new byte[]{4, 5});
        Audios screen = open("customer", "customer123");
        row(list(screen, 2), 0).findViewById(R.id.tvUpdate).performClick();
        View form = form(screen, EditVoiceDialog.TAG);
        // The form opens showing the current file of the first row, Offer.
        assertEquals("offer.mp3", text(form, R.id.tvAudioFile));
        ((EditText) form.findViewById(R.id.etTitle)).setText("Offer 2");
        form.findViewById(R.id.tvAudioFile).performClick();
        chooseFile("new.wav");
        assertEquals("new.wav", text(form, R.id.tvAudioFile));
        form.findViewById(R.id.tvCreate).performClick();
        RecyclerView rv = list(screen, 2);
        idleUntil(() -> text(row(rv, 0), R.id.tvTitle).equals("Offer 2"));
        // The stored path ends with the chosen file name after an underscore, which shows the new
        // file was sent rather than the old path kept.
        assertTrue(((String) voice("Offer 2").get("path")).endsWith("_new.wav"));
    }

    @Test
    public void deletedVoiceLeavesTheListAndThePlaylist() {
        Audios screen = open("customer", "customer123");
        // Customer row 0 is Offer; Draft remains after Offer is removed.
        swipeAndTapHidden(list(screen, 2), 0);
        confirm();
        idleUntil(() -> "Voice removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rv = list(screen, 1);
        assertEquals("Draft", text(row(rv, 0), R.id.tvTitle));
        // The player's playlist drops the removed voice too, leaving one entry.
        assertEquals(1, ((com.example.jean.jcplayer.view.JcPlayerView) screen.findViewById(R.id.jcplayer)).getMyPlaylist().size());
        assertNull(voice("Offer"));
    }

    @Test
    public void voiceNeedsATitleAndAnAudioOrText() {
        Audios screen = open("customer", "customer123");
        screen.findViewById(R.id.ivCreateAccount).performClick();
        View form = form(screen, CreateVoiceDialog.TAG);
        // With no title, the first check fires before any request is made.
        form.findViewById(R.id.tvCreate).performClick();
        assertEquals("Voice name cant be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etTitle)).setText("Silent");
        form.findViewById(R.id.tvCreate).performClick();
        // A title alone is still refused; only the start of the message is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You cannot proceed without Audio File or text to speech!"));
        assertNull(voice("Silent"));
    }
}
