/*
 * Lists a customer's voice sends, narrows them to the rejected one through the filter sheet, and
 * plays that send's file in the row's player.
 */
package co.drameren.lifetimesms.Activities.Reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.R;

import com.example.jean.jcplayer.view.JcPlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VoiceLogsTest extends ReportsTestBase {

    @Test
    public void listsFiltersAndPlaysVoiceSends() {
        VoiceLogs logs = open("customer", "customer123", R.id.cvVoiceLogs, VoiceLogs.class);
        RecyclerView rv = logs.findViewById(R.id.rvSmsLogs);
        idleUntil(() -> count(rv) == 3);
        View sheet = sheet(logs);
        sheet.findViewById(R.id.rbRejected).performClick();
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        // The Rejected filter leaves one of the 3 rows, message C21.
        idleUntil(() -> count(rv) == 1);
        assertEquals("C21", text(row(rv, 0), R.id.tvMsgId));

        // Robolectric's media player needs info registered for a data source before it can play
        // it. The URL is the fake API's base with api/ replaced by the public voices path, and
        // 1000 is the clip length in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.baseUrl().replace("api/", "public/asset/files/voices/offer.mp3")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        JcPlayerView player = row(rv, 0).findViewById(R.id.jcplayer);
        ImageButton play = (ImageButton) player.getChildAt(0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once playing, the player's first child shows the pause icon, so the test checks the
        // resource id of its drawable.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
