/*
 * Shows a bottom sheet listing the profiles that applauded a post, with a count label.
 * onViewCreated points the view model at the post id from the host activity's "postId" extra, or
 * -1 if there is none. It installs the adapter before observing, because each emission casts the
 * list's adapter to ClappersAdapter. Tapping a profile opens ProfileActivity for that profile's
 * id.
 */
package be.peldania.app.ui.postdetail.clappersbottomsheet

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
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.model.Profile
import be.peldania.app.ui.profile.ProfileActivity

import kotlinx.android.synthetic.main.fragment_bottom_sheet_clappers.*

class ClappersBottomSheetFragment : RoundedBottomSheetDialogFragment() {
    private lateinit var viewModel: ClappersBottomSheetViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_clappers, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ClappersBottomSheetViewModel::class.java).also {
            it.setFeedItem(activity?.intent?.getLongExtra("postId", -1) ?: -1)
        }
        // Must run before initObservables, because an emission arriving before the adapter is set
        // would fail the cast in updateClapperList.
        initClapperList()
        initObservables()
    }

    private fun initObservables() {
        // Tied to this fragment's lifecycle; nothing is observed if feedItemLive is still null.
        viewModel.feedItemLive?.observe(this, Observer<FeedItem> { feedItem ->
            updateClapperList(feedItem.likes)
            // The singular suffix is used only for a count of exactly 1, so 1 gives "1" plus
            // suffix_applaus and 3 gives the plural. A null count shows "0" with the plural, since
            // null is not 1.
            tvApplauses.text = "${feedItem.likes_count ?: 0} ${getString(
                if (feedItem?.likes_count == 1) R.string.suffix_applaus
                else R.string.suffix_applauses
            )}"
        })
    }

    private fun updateClapperList(items: List<Profile>) {
        (rvApplauders.adapter as ClappersAdapter).apply {
            // Replaces the whole list and redraws every row.
            data = items
            notifyDataSetChanged()
        }
    }

    private fun initClapperList() {
        rvApplauders.adapter = ClappersAdapter { profile ->
            startActivity(
                Intent(
                    activity,
                    ProfileActivity::class.java
                ).putExtra("profile_id", profile.id)
            )
        }
        rvApplauders.layoutManager = LinearLayoutManager(activity)
    }
}
