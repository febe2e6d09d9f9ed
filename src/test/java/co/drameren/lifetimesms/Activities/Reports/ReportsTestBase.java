package co.drameren.lifetimesms.Activities.Reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.Before;

/** Opens the report screens as the app does and drives their lists, sheets and calendars. */
abstract class ReportsTestBase extends PortalTest {
    static final LocalDate TODAY = LocalDate.now();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The seeded logs end on 2024-06-30; moved so that day is today, as the screens' default ranges end today. */
    @Before
    public void logsUpToToday() {
        long days = ChronoUnit.DAYS.between(LocalDate.of(2024, 6, 30), TODAY);
        for (Map<String, Object> row : api.store().table("logs")) {
            row.put("created_at", LocalDateTime.parse(row.get("created_at").toString(), STAMP).plusDays(days).format(STAMP));
        }
    }

    /** Signs in, then Home's Reports tile and the hub's card open the screen. */
    static <T extends Activity> T open(String user, String password, int card, Class<T> screen) {
        Reports reports = follow(signInHome(user, password), R.id.llReports, Reports.class);
        return follow(reports, card, screen);
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static String text(RecyclerView rv, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Scrolls the list down to its end, where the screens ask for the next page. */
    static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollBy(0, 1_000_000);
    }

    /** The views of the filter sheet the FAB opens. */
    static View sheet(FragmentActivity screen) {
        screen.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return showing(screen).getWindow().getDecorView();
    }

    /** The dialog of the fragment the screen shows, or null. */
    static Dialog showing(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps today twice on the calendar: a range of one day. */
    static void pickToday(View root) {
        CalendarDay today = CalendarDay.from(TODAY.getYear(), TODAY.getMonthValue(), TODAY.getDayOfMonth());
        root.findViewWithTag(today).performClick();
        root.findViewWithTag(today).performClick();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
