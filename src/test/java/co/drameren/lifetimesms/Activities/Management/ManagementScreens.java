package co.drameren.lifetimesms.Activities.Management;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** What the tests of the management screens share: the way in from Home, rows, swipes and files. */
public abstract class ManagementScreens extends PortalTest {

    /** Signs in and opens the screen behind a Home tile (Home ignores taps in its first 500 ms). */
    protected static <T extends Activity> T fromHome(String user, String password, int tile, Class<T> screen) {
        Home home = signInHome(user, password);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return follow(home, tile, screen);
    }

    /** Signs in and opens a card of the Management hub. */
    protected static <T extends Activity> T fromHub(String user, String password, int card, Class<T> screen) {
        return follow(fromHome(user, password, R.id.llManagement, Management.class), card, screen);
    }

    /** The view of the dialog under the tag once the servers have filled its form's spinners. */
    protected static View form(FragmentActivity screen, String tag) {
        idleUntil(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && ((Spinner) f.getView().findViewById(R.id.spinnerZong)).getAdapter() != null;
        });
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Waits for the list to hold count rows. */
    protected static RecyclerView rows(RecyclerView rv, int count) {
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The row at the position, laid out as the screen shows it. */
    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end, where the screens ask for the next page. */
    protected static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        rv.scrollBy(0, 100_000);
    }

    /** Drags the row to the left and taps the action it uncovers. */
    protected static void swipeToHiddenAction(RecyclerView rv, int position) {
        View row = row(rv, position);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, 460, y);
        touch(rv, MotionEvent.ACTION_MOVE, 400, y);
        touch(rv, MotionEvent.ACTION_MOVE, 200, y);
        touch(rv, MotionEvent.ACTION_UP, 200, y);
        touch(rv, MotionEvent.ACTION_DOWN, 475, y);
        touch(rv, MotionEvent.ACTION_UP, 475, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The latest dialog once it shows the view (e.g. the errors list or a confirm button). */
    protected static Dialog dialogWith(int viewId) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The messages of the errors dialog. */
    protected static List<String> errors() {
        RecyclerView rv = dialogWith(R.id.rvErrors).findViewById(R.id.rvErrors);
        layout(rv);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            messages.add(text(rv.getChildAt(i), R.id.tvError));
        }
        return messages;
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a file on the device's external storage, where the file choosers look. */
    protected static File deviceFile(String name, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Answers the image picker the activity started with a PNG of that name; storage permissions
     * the screen asks for first are granted, one request at a time.
     */
    protected static void pickImage(FragmentActivity activity, String name) throws IOException {
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null
                && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            shadowOf(activity).receiveResult(started(activity, PackageManager.ACTION_REQUEST_PERMISSIONS), Activity.RESULT_OK,
                    new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
            shadowOf(Looper.getMainLooper()).idle();
        }
        File png = deviceFile(name, Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        shadowOf(activity).receiveResult(started(activity, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }

    /** The latest Intent with the action that the activity started for a result. */
    private static Intent started(Activity activity, String action) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    /** Taps the entry of that name in the storage chooser's dialog. */
    protected static void chooseFile(String name) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = chooser.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(name)) {
                chooser.clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /** Adds rows like the given one (its "%d" values numbered from 1) to a table of the stand-in. */
    protected static void addRows(String table, int count, Map<String, Object> like) {
        for (int i = 1; i <= count; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : like.entrySet()) {
                row.put(e.getKey(), e.getValue() instanceof String ? String.format((String) e.getValue(), i) : e.getValue());
            }
            api.store().insert(table, row);
        }
    }
}
