/*
 * Shows the current profile and a list of selectable states in a rounded bottom sheet, with a
 * reset action and a shortcut into the profile screen. On view creation it gets the view model,
 * asks it to refresh states, builds the list, wires the clicks, and then observes states and the
 * current profile. Both observers push data into the same OccupationAdapter: states fill its rows
 * and the profile marks which row is active. Row taps and the reset view call the view model with
 * a state id, and errors come back as snackbars.
 */
package be.peldania.app.ui.main.explore.occupationbottomsheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import be.peldania.app.R
import be.peldania.app.adapters.OccupationAdapter
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.State
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.setCorrectPeldaNiaArrow
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.profile.ProfileActivity

import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.fragment_bottom_sheet_occupation.*

class OccupationBottomSheetFragment : RoundedBottomSheetDialogFragment() {

    private lateinit var viewModel: OccupationBottomSheetViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_occupation, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this)[OccupationBottomSheetViewModel::class.java]

        // The refresh runs each time the view is created; a failure only shows a snackbar, and the
        // list keeps whatever states are already stored.
        viewModel.updateStates { snackbar(it) }

        // initViews must run before initObservables, because both observer callbacks cast
        // rvOccupations.adapter to OccupationAdapter.
        initViews()
        initListeners()
        initObservables()
    }

    private fun initObservables() {
        viewModel.states.observe(this) { states ->
            states?.let { updateStatesInList(it) }
        }
        viewModel.currentProfile.observe(this) { profile: Profile? ->
            profile?.let { updateProfileData(it) }
        }
    }

    private fun updateProfileData(profile: Profile) {
        ivProfile.setImage(profile.image, profile.initials, getThemeColor())
        tvProfileState.text = profile.state?.icon
        tvName.text = profile.fullName
        ivDivider.setCorrectPeldaNiaArrow(profile.progress)
        (rvOccupations.adapter as OccupationAdapter).apply {
            // A profile without a state gives 0L, which marks no row as active, assuming no state
            // has id 0.
            activeStateId = profile.state?.id ?: 0L
            notifyDataSetChanged()
        }
    }

    private fun updateStatesInList(states: List<State>) {
        (rvOccupations.adapter as OccupationAdapter).apply {
            data = states
            notifyDataSetChanged()
        }
    }

    private fun initViews() {
        // Anticlockwise arrows emoji
        tvIcon.text = String(Character.toChars(0x1F504));

        // A tapped row sends only its state id; the list updates once the profile live data
        // changes again.
        rvOccupations.adapter = OccupationAdapter(callback = { _, state ->
            viewModel.updateProfileState(state.id) { snackbar(it) }
        })
        rvOccupations.layoutManager = LinearLayoutManager(activity)
        rvOccupations.setEmptyView(tvEmptyList)
    }

    private fun initListeners() {
        vResetState.setOnClickListener {
            // -1 is the id passed to clear the state; the same update path is used as for a row
            // tap.
            viewModel.updateProfileState(-1) { snackbar(it) }
        }
        vClickableAreaToProfile.setOnClickListener {
            // This throws if the fragment is no longer attached to an activity when the click
            // arrives.
            val currentActivity = activity!!
            val intent = Intent(activity, ProfileActivity::class.java)
            // The profile id comes from the Hawk entry "current_profile" and is passed to
            // ProfileActivity as "profile_id".
            intent.putExtra("profile_id", Hawk.get<Long>("current_profile"))
            currentActivity.startActivity(intent)

            // The sheet closes once the profile screen has been started.
            dismiss()
        }
    }
}
