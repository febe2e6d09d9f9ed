package co.drameren.lifetimesms.Activities.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.Fragments.AddCreditDialog;
import co.drameren.lifetimesms.Activities.Accounts.Fragments.RemoveCreditDialog;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsListingTest extends PortalTest {

    /** Signs in as admin and opens Accounts from Home, once its first page (asked for twice) is in. */
    private static AccountsListing open() {
        AccountsListing screen = follow(signInHome("admin", "admin123"), R.id.llAccounts, AccountsListing.class);
        idleUntil(() -> counter(screen).startsWith("Showing"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    private static String counter(AccountsListing screen) {
        return text(screen, R.id.tvCounter);
    }

    private static View row(AccountsListing screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.rvAccounts), position);
    }

    /** Opens the row's credit dialog, types the SMS credit and sends it. */
    private static View credit(AccountsListing screen, int link, String tag, String sms) {
        row(screen, 0).findViewById(link).performClick();
        View dialog = dialog(screen, tag);
        type(dialog, R.id.etSMSCredit, sms);
        return dialog;
    }

    @Test
    public void listsSearchesAndPages() {
        for (int i = 1; i <= 30; i++) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("name", "Reseller " + i);
            user.put("username", "reseller" + i);
            user.put("approve", 1L);
            user.put("sms", 0L);
            user.put("minutes", 0L);
            api.store().insert("users", user);
        }
        AccountsListing screen = open();
        assertEquals("Showing 25 of 31 accounts", counter(screen));
        scrollToEnd(screen.findViewById(R.id.rvAccounts));
        idleUntil(() -> counter(screen).equals("Showing 31 of 31 accounts"));

        ((SearchView) screen.findViewById(R.id.svMembers)).setQuery("reseller3", true);
        idleUntil(() -> counter(screen).equals("Showing 2 of 2 accounts"));
        settle();
        assertEquals("reseller3", text(row(screen, 0), R.id.tvUsername));
    }

    @Test
    public void createdAccountCanSignIn() {
        AccountsListing screen = open();
        screen.findViewById(R.id.ivCreateAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.etName, "Second Shop");
        type(form, R.id.etUsername, "shop2");
        type(form, R.id.etPhone, "923001110004");
        type(form, R.id.etEmail, "owner@shop2.example");
        type(form, R.id.etPassword, "shop2pass");
        form.findViewById(R.id.switchApprove).performClick();
        form.findViewById(R.id.tvUpdate).performClick();
        idleUntil(() -> counter(screen).equals("Showing 2 of 2 accounts"));
        assertEquals("Account created successfully", ShadowToast.getTextOfLatestToast());
        new TinyDB(screen).putBoolean("LoggedIn", false);
        assertEquals("co.drameren.lifetimesms.Activities.Home", signIn("shop2", "shop2pass").getComponent().getClassName());
    }

    @Test
    public void editedAccountIsStored() {
        AccountsListing screen = open();
        row(screen, 0).findViewById(R.id.tvUpdate).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("customer", text(form, R.id.etUsername));
        type(form, R.id.etPhone, "923009999999");
        form.findViewById(R.id.tvUpdate).performClick();
        idleUntil(() -> "Account updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("923009999999", api.store().find("users", 2).get("phone"));
    }

    @Test
    public void deletesAnAccountBySwipe() {
        AccountsListing screen = open();
        swipeAndTapHidden(screen.findViewById(R.id.rvAccounts), 0);
        confirm();
        idleUntil(() -> counter(screen).equals("Showing 0 of 0 accounts"));
        assertNull(api.store().find("users", 2));
    }

    @Test
    public void addedCreditShowsInTheList() {
        AccountsListing screen = open();
        View dialog = credit(screen, R.id.llAddCredit, AddCreditDialog.TAG, "100");
        type(dialog, R.id.etSMSExpiry, "30");
        type(dialog, R.id.etVoiceCredit, "5");
        dialog.findViewById(R.id.tvAdd).performClick();
        idleUntil(() -> "Credit added successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("600", text(row(screen, 0), R.id.tvSmsCredit));
        assertEquals("25", text(row(screen, 0), R.id.tvMinutesCredit));
        Map<String, Object> customer = api.store().find("users", 2);
        assertEquals(LocalDate.now().plusDays(30).toString(), customer.get("sms_expiry_date"));
        Map<String, Object> log = last("credit_logs");
        assertEquals(List.of("customer", 100L, 5L, "credit added"),
                List.of(log.get("username"), log.get("sms"), log.get("minutes"), log.get("type")));
    }

    @Test
    public void removedCreditShowsInTheListButNotBeyondTheBalance() {
        AccountsListing screen = open();
        View dialog = credit(screen, R.id.llRemoveCredit, RemoveCreditDialog.TAG, "1000");
        dialog.findViewById(R.id.tvAdd).performClick();
        assertEquals(List.of("The account has less credit than that"), errors());

        type(dialog, R.id.etSMSCredit, "50");
        dialog.findViewById(R.id.tvAdd).performClick();
        idleUntil(() -> "Credit removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("450", text(row(screen, 0), R.id.tvSmsCredit));
        assertEquals("credit removed", last("credit_logs").get("type"));
    }

    @Test
    public void creditDialogShownAgainAfterTheProcessEndedStillRemovesFromItsAccount() throws Exception {
        AccountsListing screen = open();
        credit(screen, R.id.llRemoveCredit, RemoveCreditDialog.TAG, "50");
        AccountsListing again = shownAgain(screen, RemoveCreditDialog.class);
        View dialog = dialog(again, RemoveCreditDialog.TAG);
        type(dialog, R.id.etSMSCredit, "50");
        dialog.findViewById(R.id.tvAdd).performClick();
        idleUntil(() -> "Credit removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("450", text(row(again, 0), R.id.tvSmsCredit));
    }
}
