// Stand-in for material-calendarview 2.x's CalendarDay, which is not served here.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

import java.util.Calendar;

/** A date of the calendar; the month counts from 1. */
public final class CalendarDay {
    final LocalDate date;

    CalendarDay(LocalDate date) {
        this.date = date;
    }

    /** Today in the device's time zone. */
    public static CalendarDay today() {
        Calendar now = Calendar.getInstance();
        return new CalendarDay(LocalDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)));
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }
}
