package co.drameren.lifetimesms.Activities.Reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.Before;

/** Opens the report screens as the app does and drives their sheets and calendars. */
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

    /** The views of the filter sheet the FAB opens. */
    static View sheet(FragmentActivity screen) {
        screen.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return showing(screen).getWindow().getDecorView();
    }

    /** Taps today twice on the calendar: a range of one day. */
    static void pickToday(View root) {
        CalendarDay today = CalendarDay.from(TODAY.getYear(), TODAY.getMonthValue(), TODAY.getDayOfMonth());
        root.findViewWithTag(today).performClick();
        root.findViewWithTag(today).performClick();
    }
}
