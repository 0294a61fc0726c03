/*
 * Bottom sheet listing the profiles that liked a spotlight. It reads the spotlight id from the
 * hosting activity's intent and asks the view model to fetch the likes. Only after that fetch
 * succeeds does it bind the view model to the stored spotlight and begin observing it. Each
 * emission replaces the list data and rewrites the applause count. The list adapter is installed
 * in onViewCreated before any emission can arrive, because updateClapperList casts the adapter
 * that is already set.
 */
package be.peldania.app.ui.allspotlight.spotlightclappersbottomsheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import be.peldania.app.R
import be.peldania.app.adapters.ClappersAdapter
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.profile.ProfileActivity

import kotlinx.android.synthetic.main.fragment_bottom_sheet_clappers.view.*

class SpotlightClappersBottomSheetFragment : RoundedBottomSheetDialogFragment() {

    companion object {
        const val SPOTLIGHT_ID = "spotlightId"
    }

    private lateinit var viewModel: SpotlightClappersBottomSheetViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_bottom_sheet_clappers, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(SpotlightClappersBottomSheetViewModel::class.java)

        // Fetch clappers
        val spotlightId = activity?.intent?.getLongExtra(SPOTLIGHT_ID, -1L) ?: -1L

        // Observing waits for onSuccess because spotlightLive is lateinit and only setSpotlight
        // assigns it, so reading it earlier would throw. Fetch errors are shown through snackbar.
        viewModel.getSpotlightLikes(spotlightId, onError = this::snackbar, onSuccess = {
            viewModel.setSpotlight(spotlightId)

            initObservables()
        })

        initClapperList()
    }

    internal fun initObservables() {
        viewModel.spotlightLive.observe(this, Observer {
            updateClapperList(it.likers)

            // Set appropriate spotlight suffix
            view!!.tvApplauses.text = "${it.likes_count} ${
                getString(
                    if (it.likes_count == 1) R.string.suffix_applaus else R.string.suffix_applauses
                )
            }"
        })
    }

    // TODO: Extract Adapter + LayoutManager to XML
    private fun updateClapperList(likes: List<Profile>) {
        val listAdapter: ClappersAdapter = view!!.rvApplauders.adapter as ClappersAdapter

        listAdapter.data = likes
        listAdapter.notifyDataSetChanged()
    }

    private fun initClapperList() {
        // Tapping a clapper opens ProfileActivity with that profile's id under "profile_id".
        view!!.rvApplauders.adapter = ClappersAdapter(
            callback = {
                startActivity(
                    Intent(
                        activity, ProfileActivity::class.java
                    ).putExtra("profile_id", it.id)
                )
            })
        view!!.rvApplauders.layoutManager = LinearLayoutManager(activity)
    }
}
