// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview;

/** How many days the calendar shows at once; the stand-in shows whole months. */
public enum CalendarMode {
    MONTHS
}
