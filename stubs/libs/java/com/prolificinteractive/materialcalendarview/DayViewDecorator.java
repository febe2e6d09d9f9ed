// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview;

/** Decorates the day cells it picks; applied on each redraw of the calendar. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
