/*
 * Tests the Plan tab. planTab logs in, opens MainActivity and selects the tab. dotted collects the
 * calendar's day labels that carry a DotSpan, and titles reads the list only while it holds an
 * EventsAdapter. The main test matches the dots against the backend's event dates and opens a day,
 * then searches, filters by label and answers attendance in list mode. The second test checks that
 * a blank search keeps every event.
 */
package be.peldania.app.ui

import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.EventsAdapter
import be.peldania.app.adapters.ExploreEventsAdapter
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.alleventsonday.AllEventsOnDayActivity
import be.peldania.app.ui.filterbottomsheet.FilterBottomSheetFragment
import be.peldania.app.ui.main.MainActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Plan: the calendar with its event dots, a day's events, search, the label filter, attending. */
class PlanTest : ScreenTest() {

    private fun planTab(): Pair<MainActivity, Fragment> {
        logIn("fien@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.PLAN)
        return main to main.supportFragmentManager.findFragmentByTag("PLAN")!!
    }

    /** The calendar's day labels that carry an event dot (its rows after the header and the weekdays). */
    private fun dotted(calendar: ViewGroup) = (2 until calendar.childCount).map { calendar.getChildAt(it) as ViewGroup }
        .flatMap { week -> (0 until week.childCount).map { week.getChildAt(it) as TextView } }
        .filter { (it.text as? Spanned)?.getSpans(0, it.text.length, DotSpan::class.java)?.isNotEmpty() == true }

    /**
     * This returns null while the list holds another adapter, such as the ExploreEventsAdapter of
     * the day view.
     */
    private fun titles(list: RecyclerView) = (list.adapter as? EventsAdapter)?.data?.map { it.title }

    @Test
    fun calendarDotsDaySearchLabelFilterAndAttending() {
        val (main, plan) = planTab()
        val calendar = plan.requireView().findViewById<MaterialCalendarView>(R.id.mcvCalendar)
        val day = Calendar.getInstance()
        // start_date is in seconds, hence the factor of 1000. Calendar.MONTH counts from zero,
        // hence the +1 before it is compared with currentDate.month. The expected days are
        // strings, because they are compared with label texts, and a set, so a day with several
        // events counts once.
        val eventDays = RestClientProtected.getEventsByDateRangeOrQuery(700, null, null, null).blockingFirst()
            .map { day.apply { timeInMillis = it.asJsonObject["start_date"].asLong * 1000 }.let { it[Calendar.MONTH] + 1 to it[Calendar.DAY_OF_MONTH] } }
            .filter { it.first == calendar.currentDate.month }.map { it.second.toString() }.toSet()
        await { dotted(calendar).map { it.text.toString() }.toSet() == eventDays }
        // first throws unless today's label carries a dot. Clicking it fills the list with that
        // day's events.
        dotted(calendar).first { it.text.toString() == CalendarDay.today().day.toString() }.performClick()
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rvEvents)
        assertEquals(listOf("Morning swim"), (list.adapter as ExploreEventsAdapter).data.map { it.title })
        // More opens the chosen day's events in their own activity, whose list uses EventsAdapter.
        plan.requireView().findViewById<View>(R.id.tvMore).performClick()
        val onDay = open(AllEventsOnDayActivity::class.java, started(AllEventsOnDayActivity::class.java))
        assertEquals(listOf("Morning swim"), titles(onDay.view(R.id.rvEvents)))

        // After this tap the list uses EventsAdapter, which the search and filter checks read
        // through titles.
        plan.requireView().findViewById<View>(R.id.ivList).performClick()
        val search = plan.requireView().findViewById<EditText>(R.id.etSearchBar)
        search.setText("dinner")
        await { titles(list) == listOf("Fish dinner") }
        // The search is cleared first, so only the label filter decides the list below.
        search.setText("")
        plan.requireView().findViewById<View>(R.id.ivFilter).performClick()
        val filter = sheet(main.supportFragmentManager, FilterBottomSheetFragment::class.java.name).requireView()
        val labels = filter.findViewById<ChipGroup>(R.id.cgFilterLabels)
        (0 until labels.childCount).map { labels.getChildAt(it) as Chip }.first { it.text == "Food" }.isChecked = true
        filter.findViewById<View>(R.id.btnApplyFilter).performClick()
        val chips = plan.requireView().findViewById<ChipGroup>(R.id.cgLabels)
        // Only the event labelled Food remains, with one laid-out row and one chip for the active
        // label.
        await { titles(list) == listOf("Fish dinner") && list.childCount == 1 && chips.childCount == 1 }
        assertEquals("Food", (chips.getChildAt(0) as Chip).text)

        // The first row's attend chip opens a sheet tagged "event" in the tab's child manager.
        list.getChildAt(0).findViewById<View>(R.id.chAttend).performClick()
        val attend = sheet(plan.childFragmentManager, "event").requireView()
        attend.findViewById<View>(R.id.llParticipating).performClick()
        // The test waits until Confirm has a click listener, after the choice above, before
        // pressing it.
        await { shadowOf(attend.findViewById<View>(R.id.btnConfirm)).onClickListener != null }
        attend.findViewById<View>(R.id.btnConfirm).performClick()
        // The sheet is gone once the answer has been handled. The backend must then report the
        // event as going.
        await { plan.childFragmentManager.findFragmentByTag("event") == null }
        assertEquals("going", RestClientProtected.getEventDetails(700, 720).blockingFirst()["participation_status"].asString)
    }

    @Test
    fun blankSearchKeepsTheEventsInsteadOfSearching() {
        val (_, plan) = planTab()
        plan.requireView().findViewById<View>(R.id.ivList).performClick()
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rvEvents)
        val all = listOf("Morning swim", "Harbour walk", "Fish dinner", "Boat race")
        // All four events, in this order, are the list that the blank search must leave unchanged.
        await { titles(list) == all }
        plan.requireView().findViewById<EditText>(R.id.etSearchBar).setText("   ")
        // A search would answer after the 750 ms the typing is debounced by.
        Thread.sleep(1500)
        // Idling runs any answer that arrived during the sleep before the list is compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(all, titles(list))
    }
}
