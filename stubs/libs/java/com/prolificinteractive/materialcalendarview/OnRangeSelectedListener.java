// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview;

import java.util.List;

public interface OnRangeSelectedListener {
    /** Called with every day of the range, first to last. */
    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
