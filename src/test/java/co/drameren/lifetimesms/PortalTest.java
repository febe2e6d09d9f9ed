package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Login;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import portal.ApiServer;

/**
 * Base of the tests that use the web API: the stand-in in stubs/api runs in-process, started once per
 * JVM and reseeded before each test, and the app's base URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    protected static ApiServer api;

    @Before
    public void startApi() throws IOException {
        if (api == null) {
            api = ApiServer.start(0);
        }
        api.store().reset();
        System.setProperty("lifetimesms.api.url", api.baseUrl());
    }

    /** Lets the calls of the test end here, so that no reply reaches the next test. */
    @After
    public void endCalls() {
        settle();
    }

    /**
     * Runs the main looper until no call to the API has been under way for five checks in a row, so that
     * every reply has arrived; OkHttp names its thread after the URL while a call runs.
     */
    protected static void settle() {
        int[] quiet = {0};
        idleUntil(() -> (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("OkHttp http")) ? quiet[0] = 0 : ++quiet[0]) >= 5);
    }

    /** Runs the main looper, where the API's replies arrive, until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in on the launcher as a user does and returns the Intent it then started (Home). */
    protected static Intent signIn(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in and starts Home from the Intent that Login started. */
    protected static Home signInHome(String username, String password) {
        Home home = Robolectric.buildActivity(Home.class, signIn(username, password)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks the view and starts the screen that the click opened, with the click's Intent. */
    protected static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) {
        // the screens ignore taps within 500 ms of the clock's start (their double-tap guard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        from.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("the click opened " + next + ", not " + screen.getName());
        }
        T started = Robolectric.buildActivity(screen, next).setup().get();
        settle(); // the replies the screen asked for on start are in
        return started;
    }

    /** The latest dialog once it shows the view (e.g. the errors list or a confirm button). */
    protected static Dialog dialogWith(int viewId) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The screen goes, as when it is turned or the system ends the app's process behind it, and is
     * shown again from the state it saved, with the dialog fragments it showed. The listed dialogs'
     * static fields are emptied, as a new process has them.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T shownAgain(T screen, Class<?>... dialogs) throws IllegalAccessException {
        Bundle state = new Bundle();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnSaveInstanceState(screen, state);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
        for (Class<?> dialog : dialogs) {
            for (Field field : dialog.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == int.class ? 0 : null);
                }
            }
        }
        T again = (T) Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get();
        settle();
        return again;
    }

    /** The view of the dialog fragment shown under the tag. */
    protected static View dialog(FragmentActivity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The dialog of the fragment the screen shows, or null. */
    protected static Dialog showing(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for the errors dialog (BaseActivity.errorsDialog) and returns the messages it lists. */
    protected static List<String> errors() {
        RecyclerView rv = dialogWith(R.id.rvErrors).findViewById(R.id.rvErrors);
        layout(rv);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            messages.add(text(rv.getChildAt(i), R.id.tvError));
        }
        return messages;
    }

    /** Answers Yes on the confirmation the screen shows. */
    protected static void confirm() {
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** Measures and lays the view out at a phone's size, as a screen shows it. */
    protected static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** The number of rows the list holds, -1 before it has an adapter. */
    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Waits for the list to hold count rows. */
    protected static RecyclerView rows(RecyclerView rv, int count) {
        idleUntil(() -> count(rv) == count);
        return rv;
    }

    /** The row at the position, laid out as the screen shows it. */
    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view id in each row of the list, as the adapter binds them. */
    @SuppressWarnings("unchecked")
    protected static List<String> texts(RecyclerView rv, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView, id));
        }
        return texts;
    }

    /** Scrolls the list down from its top to its end, where the screens ask for the next page. */
    protected static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(0);
        layout(rv);
        rv.scrollBy(0, 100_000);
    }

    /** Swipes the list's row open and taps the strip it uncovers (SwipeOnItemTouchAdapter). */
    protected static void swipeAndTapHidden(RecyclerView rv, int position) {
        View item = row(rv, position);
        float y = item.getTop() + item.getHeight() / 2f;
        float right = rv.getWidth() - 10;
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 60, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(rv, MotionEvent.ACTION_UP, right - 400, y);
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_UP, right, y);
    }

    /** Dispatches one touch event at (x, y) to the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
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

    /**
     * Writes the file to the device's storage, taps the file field and picks the file in the storage
     * chooser.
     */
    protected static void pickFile(View field, String name, String content) throws IOException {
        deviceFile(name, content.getBytes(StandardCharsets.UTF_8));
        grantStorage();
        field.performClick();
        chooseFile(name);
    }

    /** The row the stand-in stored last in the table (the seed holds earlier ones). */
    protected static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = api.store().table(table);
        return rows.get(rows.size() - 1);
    }
}
