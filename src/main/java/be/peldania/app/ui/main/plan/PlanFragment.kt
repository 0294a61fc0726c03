/*
 * Drives a planner screen that switches between a calendar mode (month calendar plus a horizontal
 * strip of the selected day's events) and a list mode (vertical upcoming-event list with a search
 * bar and label filter chips). Event data comes from PlanViewModel; LiveData observers redraw the
 * calendar decorators, filter icon, chips and list, and the calendar, search and keyboard
 * listeners ask the view model for new data or a new slice. The calendar's month swipes and the
 * search typing are debounced through one shared Timer. onStop resets search and mode unless an
 * event detail screen was just opened. onResume reselects today and reloads events around the
 * viewed month.
 */
package be.peldania.app.ui.main.plan

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import be.peldania.app.R
import be.peldania.app.adapters.EventsAdapter
import be.peldania.app.adapters.ExploreEventsAdapter
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.Label
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.onChange
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.alleventsonday.AllEventsOnDayActivity
import be.peldania.app.ui.eventparticipation.EventParticipationFragment
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.ui.filterbottomsheet.FilterBottomSheetFragment
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.plan.customviews.EventDecorator
import be.peldania.app.util.DateUtil
import be.peldania.app.util.UiLifecycleScope
import com.google.android.material.chip.Chip
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.sentry.Sentry
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_plan.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar
import org.joda.time.DateTime
import org.threeten.bp.DayOfWeek

class PlanFragment : Fragment() {

    private lateinit var mActivity: MainActivity
    lateinit var viewModel: PlanViewModel

    /**
     * Day shown in the date header and preselected on the calendar; it is kept on the fragment
     * instance, so it survives view recreation and is only defaulted to today when still null.
     */
    private var mCalendarDay: CalendarDay? = null
    /**
     * True while the calendar and horizontal strip are shown, false in list mode; the search and
     * keyboard handlers branch on it.
     */
    private var calendarMode = true
    /**
     * One Timer shared by the month-swipe and search debounces, so a new keystroke also cancels a
     * pending month load and a swipe cancels a pending search.
     */
    private var timer = Timer()

    /**
     * Set to false just before opening an event's detail screen so that the following onStop keeps
     * the current search and mode; onStop sets it back to true.
     */
    private var shouldResetSearchView = true

    /**
     * Handle for the keyboard listener registered in initListeners, released in onDestroy.
     */
    private var unRegistrar: Unregistrar? = null
    /**
     * Coroutine scope for UI work, added as a lifecycle observer in onViewCreated.
     */
    private val uiScope = UiLifecycleScope()

    companion object {
        fun newInstance(): PlanFragment = PlanFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only defaulted when null, so a date stored by onStop is kept when the view is inflated
        // again.
        if (mCalendarDay == null) {
            mCalendarDay = CalendarDay.today()
        }

        return inflater.inflate(R.layout.fragment_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as MainActivity
        lifecycle.addObserver(uiScope)

        initCalendar()
        viewModel = ViewModelProviders.of(this).get(PlanViewModel::class.java)
        // View-model errors are shown as a snackbar through this function reference.
        viewModel.onError = this::snackbar

        // First load covers the months around the month the calendar is showing, before any swipe
        // happens.
        val viewingDate = mcvCalendar.currentDate
        updateEventsByViewingMonth(viewingDate)

        initListeners()
        initObservers()

        toCalendarMode()
        // Explore's "see all events" sets this extra after the tab switch, so it is read once that
        // click is done; then it is cleared, as Meet does with its own.
        uiScope.launch {
            if (mActivity.intent.getBooleanExtra("events_in_list", false)) toListMode()
            mActivity.intent.putExtra("events_in_list", false)
        }

        // Pull-to-refresh asks for fresh events, but the spinner is hidden after a fixed second
        // whether or not that request has finished.
        srlRefreshPlan.setColorSchemeColors(getThemeColor())
        srlRefreshPlan.setOnRefreshListener {
            viewModel.updateEventsFromBackend { snackbar(it) }
            uiScope.launch {
                delay(1000)
                srlRefreshPlan.isRefreshing = false
            }
        }
    }

    /**
     * Jumps back to today: reselects it, reloads the months around the viewed month, scrolls the
     * list to its first item and redraws the date header.
     */
    fun refresh() {
        mCalendarDay = CalendarDay.today()
        mcvCalendar.setSelectedDate(mCalendarDay)
        val viewingDate = mcvCalendar.currentDate
        updateEventsByViewingMonth(viewingDate)
        rvEvents.layoutManager?.smoothScrollToPosition(
            rvEvents,
            RecyclerView.State(), 0
        )
        // mCalendarDay was just set, so the fallback year, month and day of 1 are not used here.
        val date = DateTime(mCalendarDay?.year ?: 1, mCalendarDay?.month ?: 1, mCalendarDay?.day ?: 1, 0, 0)
        tvDate.text = DateUtil.getRatherLongerDate(date.withTimeAtStartOfDay().millis)
    }

    private fun initObservers() {
        viewModel.events.observe(viewLifecycleOwner) { events ->
            //calendar actions
            Log.d("PlanFragment", "initObservers:events: $events")
            // Decorators are cleared first so markers from an earlier event list do not stay on
            // the calendar.
            mcvCalendar.removeDecorators()
            mcvCalendar.addDecorator(EventDecorator(getThemeColor(), events))
        }

        viewModel.filtersEnabled.observe(viewLifecycleOwner) {
            updateFilterIcon(it)
        }

        // The empty observer only keeps this LiveData active for the lifetime of the view.
        viewModel.filterEventsTransformer.observe(viewLifecycleOwner) {}

        viewModel.filteredEvents.observe(viewLifecycleOwner) {
            // The unfiltered events are used only when filtersEnabled is exactly false; while it
            // is still null the filtered list is shown.
            setEventsAdapter(if (viewModel.filtersEnabled.value == false) viewModel.events.value ?: emptyList() else it)
        }

        viewModel.currentLabelFilters.observe(viewLifecycleOwner) {
            updateFilterLabels(it)
        }
    }

    private fun initListeners() {

        // Opens the full-day view for the selected calendar day, passing that day's start and end
        // in seconds.
        tvMore.setOnClickListener {
            val (start, end) = getStartAndEndDateOfCalendarSelection()
            startActivity(
                AllEventsOnDayActivity.newIntent(
                    mActivity,
                    startDate = start,
                    endDate = end
                )
            )
        }

        ivList.setOnClickListener {
            val changeBounds = ChangeBounds()
            changeBounds.duration = 200
            TransitionManager.beginDelayedTransition(containerPlan, changeBounds)

            // The list's orientation tells the current mode: horizontal means calendar mode, so a
            // tap switches to the other mode.
            when ((rvEvents.layoutManager as LinearLayoutManager).orientation) {
                RecyclerView.HORIZONTAL -> {
                    toListMode()
                }
                RecyclerView.VERTICAL -> {
                    toCalendarMode()
                }
            }
        }

        etSearchBar.onChange { query ->
            if (calendarMode) {
                // In calendar mode the first non-empty text only switches to list mode; this
                // change itself runs no backend search.
                if (query.isNotEmpty()) toListMode()
            } else {
                if (query.trim().isEmpty()) {
                    // A blank query in list mode shows all loaded events without a backend call.
                    setEventsAdapter(viewModel.events.value ?: emptyList())
                } else {
                    // debounce the backend search while typing
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {

                        override fun run() {
                            // Runs on the Timer's own thread once 750 ms pass without a new
                            // keystroke; on success the list is replaced with the locally matched
                            // events for that query.
                            viewModel.updateEventsByDateRangeOrQueryFromBackend(
                                query = query,
                                onError = { this@PlanFragment.snackbar(it) },
                                onSuccess = { setEventsAdapter(viewModel.getEventsByQuery(query)) }
                            )
                        }
                    }, 750L)
                }
            }
        }

        unRegistrar =
            KeyboardVisibilityEvent.registerEventListener(mActivity) { isOpen ->
                TransitionManager.beginDelayedTransition(
                    containerPlan,
                    TransitionSet().addTransition(ChangeBounds())
                )
                // With the keyboard open the mode toggle is hidden; calendar mode reloads the
                // selected day's strip, and list mode shows all loaded events while the search
                // text is blank.
                if (isOpen) {
                    ivList.visibility = View.GONE
                    if (!calendarMode) {
                        if (etSearchBar.text.toString().trim().isEmpty()) {
                            setEventsAdapter(viewModel.events.value ?: emptyList())
                        }
                    } else {
                        val (start, end) = getStartAndEndDateOfCalendarSelection()
                        setExploreEventsAdapter(viewModel.getEventsForSelectedDay(start, end))
                    }
                } else {
                    // The mode toggle comes back only when the search bar is blank; list mode with
                    // an empty search text then shows only events after today.
                    if (etSearchBar.text.trim().isEmpty())
                        ivList.visibility = View.VISIBLE

                    if (!calendarMode) {
                        if (etSearchBar.text.toString().isEmpty()) {
                            setEventsAdapter(viewModel.getEventsAfterToday())
                        }
                    }
                }
            }
    }

    private fun updateFilterIcon(filterEnabled: Boolean) {
        // Theme color marks active filters; the unfocused bottom-bar color marks none.
        ivFilter.setColorFilter(
            if (filterEnabled) getThemeColor() else
                ContextCompat.getColor(requireContext(), R.color.colorBottomBarUnfocused)
        )
    }

    private fun initCalendar() {
        mcvCalendar.selectedDate = mCalendarDay
        mcvCalendar.selectionColor = getThemeColor()
        mcvCalendar.setLeftArrow(R.drawable.ic_previous_calendar)
        mcvCalendar.setRightArrow(R.drawable.ic_next_calendar)
        mcvCalendar.setDateTextAppearance(R.style.CalendarDayText)
        mcvCalendar.setHeaderTextAppearance(R.style.CalendarHeaderText)
        mcvCalendar.setWeekDayTextAppearance(R.style.CalendarWeekdayText)

        // Any day other than Monday to Saturday is shown with the Sunday label.
        mcvCalendar
            .setWeekDayFormatter { day ->
                when (day) {
                    DayOfWeek.MONDAY -> getString(R.string.calendar_weekday_monday)
                    DayOfWeek.TUESDAY -> getString(R.string.calendar_weekday_tuesday)
                    DayOfWeek.WEDNESDAY -> getString(R.string.calendar_weekday_wednesday)
                    DayOfWeek.THURSDAY -> getString(R.string.calendar_weekday_thursday)
                    DayOfWeek.FRIDAY -> getString(R.string.calendar_weekday_friday)
                    DayOfWeek.SATURDAY -> getString(R.string.calendar_weekday_saturday)
                    else -> getString(R.string.calendar_weekday_sunday)
                }
            }

        val date = DateTime(mCalendarDay?.year ?: 1, mCalendarDay?.month ?: 1, mCalendarDay?.day ?: 1, 0, 0)
        tvDate.text = DateUtil.getRatherLongerDate(date.withTimeAtStartOfDay().millis)
        // Picking a day stores it, updates the header from the day's start in seconds and shows
        // that day's events in the horizontal strip.
        mcvCalendar.setOnDateChangedListener { _, date, _ ->
            mCalendarDay = date
            val (start, end) = getStartAndEndDateOfCalendarSelection()
            tvDate.text = DateUtil.getRatherLongerDate(start)
            setExploreEventsAdapter(viewModel.getEventsForSelectedDay(start, end))
        }

        mcvCalendar.setOnMonthChangedListener { _, date ->
            // debounce fast month swiping before loading events
            timer.cancel()
            timer = Timer()

            timer.schedule(object : TimerTask() {

                override fun run() {
                    // For a month change reported as 1 March this loads 1 February 00:00 to 31
                    // March 23:59:59, as seconds; the division truncates the final 999 ms.
                    val selectedDateTime = DateTime(date.year, date.month, date.day, 0, 0)
                    val firstMillisOfCurrentMonth = selectedDateTime.minusMonths(1).withTimeAtStartOfDay().millis / 1000
                    val lastMillisOfNextMonth =
                        selectedDateTime.plusMonths(1).withTimeAtStartOfDay().minusMillis(1).millis / 1000
                    viewModel.updateEventsByDateRangeOrQueryFromBackend(
                        firstMillisOfCurrentMonth,
                        lastMillisOfNextMonth
                    )
                }
            }, 750L)
        }
    }

    private fun toListMode() {
        calendarMode = false
        changeColorsListIcon(
            ContextCompat.getColor(mActivity, R.color.white),
            getThemeColor()
        )
        // List mode hides the calendar, the more link and the date header, and shows the filter
        // icon and label chips.
        setViewsToGone(mcvCalendar, tvMore, tvDate)
        (rvEvents.layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
        setEventsAdapter(viewModel.getEventsAfterToday())
        ivFilter.visibility = View.VISIBLE
        cgLabels.visibility = View.VISIBLE

        // The filter sheet starts from the current label filters; its second value is passed as
        // null and ignored in the callback.
        ivFilter.setOnClickListener {
            FilterBottomSheetFragment(Pair(viewModel.labelFilters.value ?: emptyList(), null)) { filters, _ ->
                viewModel.setLabelFilters(filters)
            }.also {
                it.show(requireActivity().supportFragmentManager, FilterBottomSheetFragment::class.java.name)
            }
        }
    }

    private fun updateFilterLabels(filters: List<Label>) {
        // Chips are rebuilt from scratch each time the filter list changes.
        cgLabels.removeAllViews()
        filters.forEach { filter: Label ->
            Chip(cgLabels.context).apply {
                setTextAppearanceResource(R.style.ChipTextTag)
                setTextColor(Color.WHITE)
                // 32 dp and, below, 4 dp are converted to pixels with the screen density.
                chipMinHeight = 32 * resources.displayMetrics.density
                setChipBackgroundColor(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorBottomBarUnfocused
                        )
                    )
                )
                chipCornerRadius = 4 * resources.displayMetrics.density
                text = filter.label

                closeIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close)
                closeIconTint = ColorStateList.valueOf(Color.WHITE)
                isCloseIconVisible = true
                setOnCloseIconClickListener {
                    // Closing a chip sends the remaining ids: with filters 3 and 7, closing chip 7
                    // sets the label filters to 3 alone.
                    viewModel.setLabelFilters(filters.map { it.id.toInt() }.filter { filter.id != it.toLong() })
                }
            }.let { cgLabels.addView(it) }
        }
    }

    private fun toCalendarMode() {
        calendarMode = true
        changeColorsListIcon(
            ContextCompat.getColor(mActivity, R.color.colorBottomBarUnfocused),
            ContextCompat.getColor(mActivity, android.R.color.transparent)
        )
        setViewsToVisible(mcvCalendar, tvMore, tvDate)
        (rvEvents.layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
        // Calendar mode shows the selected day's events in the horizontal strip.
        val (start, end) = getStartAndEndDateOfCalendarSelection()
        setExploreEventsAdapter(viewModel.getEventsForSelectedDay(start, end))

        ivFilter.visibility = View.GONE
        cgLabels.visibility = View.GONE
    }

    /**
     * Returns the selected day's bounds in seconds: for 10 June it gives 10 June 00:00:00 and 10
     * June 23:59:59. With no selection it falls back to 1 January of year 1.
     */
    private fun getStartAndEndDateOfCalendarSelection(): Pair<Long, Long> {
        val selectedDateTime =
            DateTime(mcvCalendar.selectedDate?.year ?: 1, mcvCalendar.selectedDate?.month ?: 1, mcvCalendar.selectedDate?.day ?: 1, 0, 0)
        val firstMillisOfSelectedDate = selectedDateTime.withTimeAtStartOfDay().millis / 1000
        val lastMillisOfSelectedDate = selectedDateTime.plusDays(1).withTimeAtStartOfDay().minusMillis(1).millis / 1000
        return Pair(firstMillisOfSelectedDate, lastMillisOfSelectedDate)
    }

    internal fun setEventsAdapter(eventsList: List<Event>?) {
        // List adapter; a null participate flag from it is treated as false.
        rvEvents.adapter = EventsAdapter(
            eventsList,
            { _, event ->
                shouldResetSearchView = false
                goToDetailOfEvent(event)
            },
            { event, participate ->
                toggleParticipationForEvent(event, participate == true)
            }
        )
        rvEvents.setEmptyView(tvEmptyList)
    }

    /**
     * Strip adapter used in calendar mode and while the keyboard is open in calendar mode.
     */
    private fun setExploreEventsAdapter(eventsForSelectedDay: List<Event>) {
        rvEvents.adapter = ExploreEventsAdapter(
            eventsForSelectedDay,
            { _, event ->
                shouldResetSearchView = false
                goToDetailOfEvent(event)
            },
            { event, participate ->
                toggleParticipationForEvent(event, participate)
            }
        )
        rvEvents.setEmptyView(tvEmptyList)
    }

    private fun changeColorsListIcon(imageTintList: Int, backgroundTintList: Int) {
        ivList.setImageTintList(ColorStateList.valueOf(imageTintList))
        ivList.setBackgroundTintList(ColorStateList.valueOf(backgroundTintList))
    }

    private fun setViewsToGone(vararg views: View) {
        views.forEach {
            it.visibility = View.GONE
        }
    }

    private fun setViewsToVisible(vararg views: View) {
        views.forEach {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the detail screen with the event id; a failure to start it is reported to Sentry
     * instead of crashing.
     */
    private fun goToDetailOfEvent(event: Event) {
        try {
            val intent = Intent(mActivity, EventsDetailActivity::class.java)
            intent.putExtra("event_id", event.id)
            startActivity(intent)
        } catch (e: Exception) {
            Sentry.capture(e)
        }
    }

    private fun toggleParticipationForEvent(event: Event, participate: Boolean) {
        // Shows the participation dialog for the event as a child fragment tagged "event".
        EventParticipationFragment(event.id).show(childFragmentManager, "event")
    }

    /**
     * Loads one month before through two months after the given date, in seconds: for 1 March that
     * is 1 February 00:00 to 30 April 23:59:59.
     */
    private fun updateEventsByViewingMonth(date: CalendarDay) {
        val selectedDateTime =
            DateTime(date.year, date.month, date.day, 0, 0)
        val firstMillisOfCurrentMonth = selectedDateTime.minusMonths(1).withTimeAtStartOfDay().millis / 1000
        val lastMillisOfNextMonth =
            selectedDateTime.plusMonths(2).withTimeAtStartOfDay().minusMillis(1).millis / 1000

        viewModel.updateEventsByDateRangeOrQueryFromBackend(
            firstMillisOfCurrentMonth,
            lastMillisOfNextMonth
        )
    }

    override fun onResume() {
        // Each return to the screen reselects today and reloads events around the month the
        // calendar is showing.
        mcvCalendar.setSelectedDate(CalendarDay.today())
        val viewingDate = mcvCalendar.currentDate
        updateEventsByViewingMonth(viewingDate)
        super.onResume()
    }

    override fun onDestroy() {
        // Releases the keyboard listener registered in initListeners.
        unRegistrar?.unregister()
        super.onDestroy()
    }

    override fun onStop() {
        // Leaving the screen normally clears the search, returns to calendar mode and stores the
        // selected day for the next inflation; after opening event details only the flag is reset.
        if (shouldResetSearchView) {
            etSearchBar.text.clear()
            toCalendarMode()
            mCalendarDay = mcvCalendar.selectedDate
        } else {
            shouldResetSearchView = true
        }

        super.onStop()
    }
}
