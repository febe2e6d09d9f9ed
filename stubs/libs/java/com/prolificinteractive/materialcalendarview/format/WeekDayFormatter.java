// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview.format;

public interface WeekDayFormatter {
    /** @param dayOfWeek java.util.Calendar.SUNDAY (1) to SATURDAY (7) */
    CharSequence format(int dayOfWeek);
}
