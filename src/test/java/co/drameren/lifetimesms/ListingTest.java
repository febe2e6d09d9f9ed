package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the listing screens' tests: reaching a screen from Home, reading rows, swiping. */
public abstract class ListingTest extends PortalTest {

    /** Signs in, taps the Home tile and the hub's card; returns the screen the card opened. */
    protected static <T extends Activity> T open(String user, String password, int tile, Class<? extends Activity> hub,
                                                 int card, Class<T> screen) {
        Home home = signInHome(user, password);
        // Home takes taps within 500 ms of the clock's start for double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(follow(home, tile, hub), card, screen);
    }

    /** The text of the view id in each row of the list, as the adapter binds them. */
    @SuppressWarnings("unchecked")
    protected static List<String> texts(RecyclerView rv, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The row of the position as the list shows it (scrolled into view). */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Swipes the row open and taps the strip it uncovers. */
    protected static void swipeAndTapHidden(RecyclerView rv, int position) {
        View row = row(rv, position);
        float y = row.getTop() + row.getHeight() / 2f;
        float right = row.getRight() - 2;
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 100, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(rv, MotionEvent.ACTION_UP, right - 400, y);
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_UP, right, y);
    }

    private static void touch(RecyclerView rv, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        rv.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Writes the file to the device's storage, taps the dialog's file field and picks the file in the
     * storage chooser.
     */
    protected static void pickFile(Activity screen, Dialog dialog, String name, String content) throws IOException {
        Files.writeString(new File(Environment.getExternalStorageDirectory(), name).toPath(), content);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.tvSelectFile).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> names = Arrays.asList(shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(names.indexOf(name));
    }

    /** The messages the errors dialog shows. */
    protected static List<String> errors() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.rvErrors);
        List<String> texts = new ArrayList<>();
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
