package co.drameren.lifetimesms.BaseClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void sessionExpiredYesSignsOut() {
        Login activity = Robolectric.buildActivity(Login.class).setup().get();
        TinyDB tinyDB = new TinyDB(activity);
        tinyDB.putBoolean("LoggedIn", true);
        tinyDB.putString("UserData", "{}");
        activity.sessionExpiredDialogBox(activity, tinyDB);
        // Taps within a second of the clock's start count as double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        assertFalse(tinyDB.getBoolean("LoggedIn"));
        assertEquals("", tinyDB.getString("UserData"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsDialogListsEveryMessage() {
        Login activity = Robolectric.buildActivity(Login.class).setup().get();
        activity.errorsDialog(new ArrayList<>(Arrays.asList("Username is taken.", "Phone is invalid.")), activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        rvErrors.measure(0, 0);
        rvErrors.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rvErrors.getAdapter().getItemCount());
        assertEquals("Phone is invalid.", ((TextView) rvErrors.getChildAt(1)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectedAccountsAreKeptOncePerId() {
        Login activity = Robolectric.buildActivity(Login.class).setup().get();
        TinyDB tinyDB = new TinyDB(activity);
        Account account = new Account();
        account.setId(7);
        account.setAccessLevel("1");
        BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);
        account.setAccessLevel("3");
        BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);

        ArrayList<Account> stored = tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        assertEquals(1, stored.size());
        assertEquals("3", stored.get(0).getAccessLevel());

        BaseActivity.removeOneSelectedAccountFromDB(tinyDB, account);
        assertTrue(tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS).isEmpty());
    }
}
