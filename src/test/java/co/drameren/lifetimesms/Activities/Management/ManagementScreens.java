package co.drameren.lifetimesms.Activities.Management;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

/** What the tests of the management screens share: the way in from Home, forms, images and seeded rows. */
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
