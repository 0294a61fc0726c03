// Stand-in for material-calendarview 2.x's DayViewFacade, which is not served here.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/** Collects the spans decorators put on one day's label. */
public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
