// Stand-in for material-calendarview 2.x's OnMonthChangedListener, which is not served here.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    /** {@code date} is the first day of the month now shown. */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
