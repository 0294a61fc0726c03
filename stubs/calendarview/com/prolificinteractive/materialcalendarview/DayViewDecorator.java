// Stand-in for material-calendarview 2.x's DayViewDecorator, which is not served here.
package com.prolificinteractive.materialcalendarview;

/** Chooses days ({@link #shouldDecorate}) and puts spans on their labels ({@link #decorate}). */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
