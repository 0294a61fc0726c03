/*
 * Shows the events that fall between two timestamps passed in the launching intent, under a title
 * formatted from the start timestamp. The view model supplies the events as query results, and
 * they go straight into an EventsAdapter. Tapping a row opens that event's detail screen, and the
 * participate action opens a participation dialog for the event.
 */
package be.peldania.app.ui.alleventsonday

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.R
import be.peldania.app.adapters.EventsAdapter
import be.peldania.app.customviews.EmptyRecyclerView
import be.peldania.app.data.model.Event
import be.peldania.app.ui.eventparticipation.EventParticipationFragment
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.util.DateUtil
import kotlinx.android.synthetic.main.activity_all_events_on_day.*

class AllEventsOnDayActivity : AppCompatActivity() {

    companion object {

        const val START_DATE = "startDate"
        const val END_DATE = "endDate"

        /**
         * Builds the launch intent with both timestamps under the keys onCreate reads back, so
         * callers need not put the extras themselves.
         */
        fun newIntent(context: Context, startDate: Long, endDate: Long) =
            Intent(context, AllEventsOnDayActivity::class.java)
                .putExtra(START_DATE, startDate)
                .putExtra(END_DATE, endDate)
    }

    private lateinit var viewModel: AllEventsOnDayViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_events_on_day)
        viewModel = ViewModelProviders.of(this).get(AllEventsOnDayViewModel::class.java)
        // If either extra is missing it reads as 0, which then drives both the title and the
        // query.
        val startDate = intent.getLongExtra(START_DATE, 0)
        val endDate = intent.getLongExtra(END_DATE, 0)
        tvTitle.text = DateUtil.getRatherLongerDate(startDate)

        // Events list for the selected day
        val eventsList = findViewById<EmptyRecyclerView>(R.id.rvEvents)
        // The results are handed to the adapter once; this method does not observe them or
        // re-query later.
        val events = viewModel.getEventsForDay(startDate, endDate)
        val onEventClick: (View, Event) -> Unit = { _: View, element: Event ->
            run {
                val intent =
                    Intent(this, EventsDetailActivity::class.java)
                intent.putExtra("event_id", element.id)
                startActivity(intent)
            }
        }

        // The Boolean the adapter passes is ignored, so every participate tap opens the same
        // dialog, keyed only by the event's id.
        val onParticipate: (Event, Boolean?) -> Unit = { element: Event, _: Boolean? ->
            val eventParticipationFragment =
                EventParticipationFragment(element.id)
            eventParticipationFragment.show(supportFragmentManager, "event")
        }
        eventsList.adapter =
            EventsAdapter(events, onEventClick, onParticipate, false)
        // rvEvents and eventsList are the same view, R.id.rvEvents, so the adapter, layout manager
        // and empty view all end up on one list.
        rvEvents.setLayoutManager(LinearLayoutManager(this))
        rvEvents.setEmptyView(tvEmptyList)

        ivBack.setOnClickListener { onBackPressed() }
    }
}
