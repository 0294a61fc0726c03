// Stand-in for material-calendarview 2.x's WeekDayFormatter, which is not served here.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.DayOfWeek;

public interface WeekDayFormatter {
    CharSequence format(DayOfWeek dayOfWeek);
}
