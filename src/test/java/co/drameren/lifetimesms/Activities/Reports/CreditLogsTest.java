/*
 * Checks paging and filtering of credit logs against the seeded store, with pages of 25 rows. It
 * covers a customer's logs, a search within them, and the admin's account-type filter applied
 * through the sheet the FAB opens.
 */
package co.drameren.lifetimesms.Activities.Reports;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.R;

import org.junit.Test;

public class CreditLogsTest extends ReportsTestBase {

    @Test
    public void pagingAfterASearchGoesOnFromTheSearchsFirstPage() {
        CreditLogs logs = open("customer", "customer123", R.id.cvCreditLogs, CreditLogs.class);
        RecyclerView rv = logs.findViewById(R.id.rvAccounts);
        idleUntil(() -> count(rv) == 25);
        scrollToEnd(rv);
        // Scrolling to the end asks for the next page: the first 25 plus the customer's remaining
        // 4 make 29.
        idleUntil(() -> count(rv) == 29);

        ((SearchView) logs.findViewById(R.id.svMembers)).setQuery("sent", true);
        idleUntil(() -> count(rv) == 25);
        scrollToEnd(rv);
        // 26 of the 29 are sends: the next page starts at the search's 25th, not at 29
        idleUntil(() -> count(rv) == 26);
    }

    @Test
    public void accountTypeFilterChoosesWhoseLogsShow() {
        CreditLogs logs = open("admin", "admin123", R.id.cvCreditLogs, CreditLogs.class);
        RecyclerView rv = logs.findViewById(R.id.rvAccounts);
        // The admin's own list starts with 2 rows. All logs come to 31, and users' logs to 29,
        // each loaded as 25 and then the rest.
        idleUntil(() -> count(rv) == 2);
        apply(logs, R.id.rbAll);
        idleUntil(() -> count(rv) == 25);
        scrollToEnd(rv);
        idleUntil(() -> count(rv) == 31);
        apply(logs, R.id.rbUsersLogs);
        idleUntil(() -> count(rv) == 25);
        scrollToEnd(rv);
        idleUntil(() -> count(rv) == 29);
    }

    /**
     * Each call opens a new sheet, taps the account-type radio button and applies; the caller then
     * waits on the list count.
     */
    private static void apply(CreditLogs logs, int accountType) {
        View sheet = sheet(logs);
        sheet.findViewById(accountType).performClick();
        sheet.findViewById(R.id.imgbtn_apply).performClick();
    }
}
