/*
 * Shows a refreshable, filterable list of feed items from AllUpdatesViewModel, and opens a post
 * detail screen with a shared image transition when an item is tapped. Once the activity exists,
 * the fragment gets the view model, starts a feed update, then wires the observers, the list
 * adapter and swipe-to-refresh. Observers push LiveData changes into the view: the list, the
 * filter icon tint and one chip per active label filter. Filter changes flow back into the view
 * model from the bottom sheet or from closing a chip.
 */
package be.peldania.app.ui.allupdates

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import be.peldania.app.R
import be.peldania.app.adapters.UpdatesAdapter
import be.peldania.app.customviews.EmptyRecyclerView
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.model.Label
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.filterbottomsheet.FilterBottomSheetFragment
import be.peldania.app.ui.postdetail.PostDetailActivity
import be.peldania.app.util.UiLifecycleScope
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AllUpdatesFragment : Fragment() {

    companion object {
        fun newInstance() = AllUpdatesFragment()
    }

    private lateinit var viewModel: AllUpdatesViewModel
    /**
     * Registered as a lifecycle observer in onActivityCreated, so it receives this fragment's
     * lifecycle events; the refresh delay below runs in it.
     */
    private val uiScope = UiLifecycleScope()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_updates, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AllUpdatesViewModel::class.java)
        lifecycle.addObserver(uiScope)

        // Requests a fresh feed on each activity creation, and any message the callback receives
        // is shown as a snackbar.
        viewModel.updateFeed { snackbar(it) }
        initObservers()
        initFeed()
        initSwipeToRefresh()

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.ivFilter).setOnClickListener {
            // The sheet starts from the current label filters and unread flag, or an empty list
            // and false while those LiveData values are unset; its callback writes both choices
            // back.
            FilterBottomSheetFragment(
                Pair(
                    viewModel.labelFilters.value ?: emptyList(),
                    viewModel.showOnlyUnread.value ?: false
                )
            ) { labels, unread ->
                viewModel.setLabelFilters(labels)
                viewModel.setShowOnlyUnread(unread)
            }
                .show(
                    requireActivity().supportFragmentManager,
                    FilterBottomSheetFragment::class.java.name
                )
        }
    }

    private fun initObservers() {
        // Both feedItems and filteredFeedItems call updateFeed, so whichever of them changes last
        // decides what the list shows.
        viewModel.feedItems.observe(viewLifecycleOwner) {
            updateFeed(it)
        }
        viewModel.filtersEnabled.observe(viewLifecycleOwner) {
            updateFilterIcon(it)
        }
        viewModel.filteredFeedItems.observe(viewLifecycleOwner) {
            updateFilteredFeed(it)
        }
        viewModel.filterFeedItemsTransformer.observe(viewLifecycleOwner) {
            // no-op, but needs to observe for transformation
        }
        viewModel.currentLabelFilters.observe(viewLifecycleOwner) {
            updateFilterLabels(it)
        }
    }

    private fun updateFilterLabels(labels: List<Label>) {
        // The chips are rebuilt from scratch on every change, so the group matches the latest
        // label list.
        requireView().findViewById<ChipGroup>(R.id.cgLabels).apply {
            removeAllViews()
            labels.forEach { label ->
                addView(Chip(context).apply {

                    setTextAppearanceResource(R.style.ChipTextTag)
                    setTextColor(Color.WHITE)
                    // Sizes are given in dp and converted to pixels: at density 2.0 the minimum
                    // height is 64 px and the corner radius is 8 px.
                    chipMinHeight = 32f * resources.displayMetrics.density
                    chipBackgroundColor = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorBottomBarUnfocused
                        )
                    )
                    chipCornerRadius = 4f * resources.displayMetrics.density

                    text = label.label
                    closeIcon =
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_close)
                    closeIconTint = ColorStateList.valueOf(Color.WHITE)
                    isCloseIconVisible = true


                    // Closing a chip resends every shown label id except its own; with labels 3
                    // and 7 shown, closing 7 sets the filter to [3].
                    setOnCloseIconClickListener {
                        viewModel.setLabelFilters(labels.map { it.id.toInt() }
                            .filter { it != label.id.toInt() })
                    }

                })
            }
        }
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).apply {
            setColorSchemeColors(getThemeColor())
            setOnRefreshListener {
                // A feed update is requested only when filters are known to be off; with filters
                // on, or before filtersEnabled has a value, a refresh only shows the spinner.
                if (viewModel.filtersEnabled.value == false) {
                    viewModel.updateFeed { snackbar(it) }
                }
                uiScope.launch {
                    // dummy to show it have been refreshed
                    delay(1000)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).isRefreshing =
                        false
                }
            }
        }
    }

    private fun updateFilteredFeed(filteredFeed: List<FeedItem>) {
        // When filtersEnabled is false, the unfiltered feedItems are shown instead, or an empty
        // list if none have arrived yet; a null flag falls through to the filtered list.
        updateFeed(
            if (viewModel.filtersEnabled.value == false) {
                viewModel.feedItems.value ?: emptyList()
            } else {
                filteredFeed
            }
        )
    }

    private fun updateFeed(feed: List<FeedItem>) {
        (requireView().findViewById<EmptyRecyclerView>(R.id.rvUpdates).adapter as UpdatesAdapter).apply {
            data = feed
            notifyDataSetChanged()
        }
    }

    private fun updateFilterIcon(filterEnabled: Boolean) {
        requireView().findViewById<ImageView>(R.id.ivFilter).apply {
            setColorFilter(
                if (filterEnabled) {
                    getThemeColor()
                } else {
                    ContextCompat.getColor(requireContext(), R.color.colorBottomBarUnfocused)
                }
            )
        }
    }


    private fun initFeed() {
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUpdates).apply {
            adapter = UpdatesAdapter(emptyList()) { itemView, postId ->
                val intent = Intent(activity, PostDetailActivity::class.java)
                intent.putExtra("postId", postId)

                // The tapped row's image view and its transition name are passed as the shared
                // element of the scene transition.
                val p1: androidx.core.util.Pair<View, String?> = androidx.core.util.Pair.create(
                    itemView.findViewById<ImageView>(R.id.ivUpdateImage)!!,
                    ViewCompat.getTransitionName(itemView.findViewById<ImageView>(R.id.ivUpdateImage)!!)
                )
                // The host must be AllUpdatesActivity, which turns on the activity transitions; if
                // the fragment is hosted by any other activity, this cast throws.
                val options: ActivityOptionsCompat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity!! as AllUpdatesActivity, p1)

                startActivity(
                    intent,
                    options.toBundle()
                )
            }
            layoutManager = LinearLayoutManager(this@AllUpdatesFragment.context)

            setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyList))

        }
    }

}
