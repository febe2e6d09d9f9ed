// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

/** A calendar day; months run 1 to 12. */
public final class CalendarDay {

    private final int year, month, day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(int year, int month, int day) {
        // The stub keeps any numbers, such as month 13 or day 0. The library builds a LocalDate,
        // so it throws on a date that doesn't exist.
        return new CalendarDay(year, month, day);
    }

    static CalendarDay from(Calendar c) {
        return from(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    Calendar toCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    boolean isBefore(CalendarDay other) {
        return toCalendar().before(other.toCalendar());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).year == year
                && ((CalendarDay) o).month == month && ((CalendarDay) o).day == day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
