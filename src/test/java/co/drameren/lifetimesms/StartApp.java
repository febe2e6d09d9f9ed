package co.drameren.lifetimesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Utils.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app (README): the web API stand-in, then the launcher activity under Robolectric. With
 * -Dstart.user and -Dstart.password it signs in there as a user would; it then prints the texts the
 * screen shows. Its name is outside surefire's test includes, so only
 * {@code mvn -B -q test -Dtest=StartApp} runs it.
 */
public class StartApp extends PortalTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(Login.class).setup().get();
        String user = System.getProperty("start.user");
        if (user != null) {
            Login login = (Login) screen;
            ((EditText) login.findViewById(R.id.etUsername)).setText(user);
            ((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.btnLogin).performClick();
            idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.rvErrors) != null);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Home.class, next).setup().get();
                TinyDB tinyDB = new TinyDB(screen);
                idleUntil(() -> !tinyDB.getString("UserData").isEmpty());
            }
        }
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog ===");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Prints each shown text of the view tree as it is shown (passwords as dots), an empty field as its
     * hint in brackets.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getTransformationMethod() == null ? textView.getText()
                    : textView.getTransformationMethod().getTransformation(textView.getText(), textView);
            if (text.length() > 0) {
                System.out.println(text);
            } else if (textView.getHint() != null) {
                System.out.println("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
