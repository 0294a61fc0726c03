/*
 * Puts a small colored dot on calendar days that have events in the active tribe. The calendar
 * asks shouldDecorate about each day, which checks Realm for events inside that day's time range.
 * Days that pass get the dot span from decorate.
 */
package be.peldania.app.ui.main.plan.customviews

import be.peldania.app.data.dao.eventDao
import be.peldania.app.data.model.Event

import com.orhanobut.hawk.Hawk
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

import io.realm.Realm

import org.joda.time.DateTime

class EventDecorator(val color: Int, val events: List<Event>) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        if (day == null) {
            return false
        }

        // Builds midnight of the given day in the default time zone.
        val dateTime = DateTime(day.year, day.month, day.day, 0, 0)

        // Bounds of the day in seconds
        val startTime = dateTime.withTimeAtStartOfDay().millis / 1000

        // The range runs from 00:00:00 to 23:59:59, so both bounds are whole seconds within one
        // day, 86399 seconds apart.
        val endTime = dateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).millis / 1000

        val realm = Realm.getDefaultInstance()

        // The active tribe comes from Hawk, with -1L when none is stored.
        val eventsOfDay = realm.eventDao()
                .findAllBetweenMilli(startTime, endTime, Hawk.get("active_tribe", -1L))

        // The result is read before the Realm opened above is closed, because the query results
        // belong to that instance.
        return eventsOfDay.isNotEmpty().also { realm.close() }
    }

    override fun decorate(view: DayViewFacade?) {
        view?.addSpan(DotSpan(6f, color))
    }
}
