/*
 * Shows a bottom sheet listing the participants of the event whose id comes from the host
 * activity's intent. onViewCreated gets the ViewModel, installs the adapter and layout manager,
 * and then starts observing the event. Each emitted event replaces the adapter data and updates
 * the participant count label. The adapter must be installed before observing, because updates
 * cast the RecyclerView's adapter to ClappersAdapter.
 */
package be.peldania.app.ui.eventsdetail.attendiesbottomsheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.adapters.ClappersAdapter
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import be.peldania.app.data.model.Event
import be.peldania.app.ui.profile.ProfileActivity

class AttendiesBottomSheetFragment : RoundedBottomSheetDialogFragment() {

    private lateinit var mViewModel: AttendiesBottomSheetViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_attendies, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(AttendiesBottomSheetViewModel::class.java).apply {
            // If there is no activity, or the extra is absent, the id falls back to -1.
            setEvent(activity?.intent?.getLongExtra("event_id", -1) ?: -1)
        }

        // This must run before initObservables, because updateAttendiesList expects a
        // ClappersAdapter to be installed already.
        initAttendiesList()
        initObservables()
    }

    private fun initObservables() {
        // setEvent has just run, so mEventLive is set by the time this is reached.
        mViewModel.mEventLive?.observe(
            this,
            Observer { event ->
                event?.let {
                    updateAttendiesList(it)
                    // A count of 1 gives "1 " plus the singular string. Any other count, such as
                    // 3, gives "3 " plus the plural string.
                    view?.findViewById<TextView>(R.id.tvAttendies)!!.text = "${it.participants_count} " +
                            "${if (it.participants_count == 1L) getString(R.string.event_participant) else getString(R.string.event_participants)}"
                }
            }
        )
    }

    private fun updateAttendiesList(event: Event) {
        (view?.findViewById<RecyclerView>(R.id.rvAttendies)!!.adapter as ClappersAdapter).apply {
            data = event.participants
            // The whole list is redrawn, because the adapter receives a new participants list
            // without per-item change info.
            notifyDataSetChanged()
        }
    }

    private fun initAttendiesList() {
        view?.findViewById<RecyclerView>(R.id.rvAttendies)!!.adapter = ClappersAdapter {
            // Tapping a participant opens their profile and passes that participant's id as
            // profile_id.
            startActivity(Intent(activity, ProfileActivity::class.java).putExtra("profile_id", it.id))
        }
        view?.findViewById<RecyclerView>(R.id.rvAttendies)!!.layoutManager = LinearLayoutManager(activity)
    }

}
