/*
 * Builds a "meet" screen with a horizontal category bar and one shared list, rvPeopleToMeet, whose
 * adapter is swapped by viewModel.currentMode: 0 shows profiles, 1 shows spotlights and 2 shows
 * meet profiles. The currentMode observer installs the matching adapter, then subscribes to that
 * mode's LiveData and removes the observers of the other two. Each search-bar edit subscribes the
 * current mode's LiveData again, so its latest value comes back and is filtered by the new query.
 * onActivityCreated must assign viewModel first and run initCategories before the delayed
 * coroutine that reads the category adapter.
 */
package be.peldania.app.ui.main.meet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import be.peldania.app.R
import be.peldania.app.adapters.ExploreSpotlightAdapter
import be.peldania.app.adapters.MeetCategoriesAdapter
import be.peldania.app.adapters.MeetDoYouKnowAdapter
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.customviews.CircularInitialsImageView
import be.peldania.app.customviews.EmptyRecyclerView
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Spotlight
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.onChange
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.profile.ProfileActivity
import be.peldania.app.util.UiLifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MeetFragment : Fragment() {

    companion object {
        fun newInstance() = MeetFragment()
    }

    /**
     * Registered as a lifecycle observer in onActivityCreated; the delayed jobs and list updates
     * below are launched on it.
     */
    private val uiScope = UiLifecycleScope()
    /**
     * Assigned in onActivityCreated; refresh() and onResume read it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MeetViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same MeetViewModel survives re-creation of the view.
        viewModel = ViewModelProviders.of(this).get(MeetViewModel::class.java)
        lifecycle.addObserver(uiScope)
        viewModel.updateProfiles()
        viewModel.updateMeetPeople(::onError)
        // Must follow the loads above and come before the delayed mode choice, so the currentMode
        // observer exists when the mode is first set.
        initObservables()
        val etSearchBar: EditText = requireView().findViewById(R.id.etSearchBar)
        // A null mode matches no branch, so typing before a mode is chosen does nothing.
        etSearchBar.onChange {
            when (viewModel.currentMode.value) {
                0 -> observeProfiles()
                1 -> observeSpotlights()
                2 -> observeMeetProfiles()
            }
        }
        initCategories()
        initSwipeToRefresh()
        // Select the category requested by the launching intent, then clear the flag
        uiScope.launch {
            // Waits 150 ms before picking the start mode; by then initCategories has set the
            // adapter that is read below.
            delay(150)
            // Example: extra true gives mode 2, so the observer runs initMeetProfiles; a missing
            // or false extra gives mode 0.
            viewModel.currentMode.value = if (activity?.intent?.getBooleanExtra(
                    "meet_navigates_to_main", false
                ) == true
            ) {
                2
            } else {
                0
            }
            val adapter: MeetCategoriesAdapter =
                requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).adapter!! as MeetCategoriesAdapter
            // Works because initCategories lists its categories in the order 0, 1, 2, so a mode
            // number is also its index in adapter.data.
            adapter.activeCategory = (adapter.data[if (activity?.intent?.getBooleanExtra(
                    "meet_navigates_to_main",
                    false
                ) == true
            ) 2
            else 0])
            adapter.notifyDataSetChanged()
            // Clears the extra so a later re-creation of this fragment from the same intent starts
            // in mode 0.
            activity?.intent?.putExtra("meet_navigates_to_main", false)
        }
    }

    /**
     * Reloads profiles and meet people, but not spotlights, then scrolls the shared list back to
     * its first item.
     */
    fun refresh() {
        viewModel.updateProfiles()
        viewModel.updateMeetPeople(::onError)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).layoutManager?.smoothScrollToPosition(
            requireView().findViewById<RecyclerView>(R.id.rvPeopleToMeet), RecyclerView.State(), 0
        )

    }

    /**
     * Dropping the other two observers matters: updateProfilesList and updateSpotLightsList cast
     * the current adapter to their own type and would throw ClassCastException while the mode-2
     * adapter is installed.
     */
    private fun observeMeetProfiles() {
        viewModel.meetProfiles.observe(this, Observer { updateMeetProfiles(it) })
        viewModel.profiles.removeObservers(this)
        viewModel.spotlights.removeObservers(this)
    }

    /**
     * Unlike the other two updaters, this one sets the data directly, with no search-text filter
     * and no coroutine.
     */
    private fun updateMeetProfiles(meetProfiles: List<Profile>?) {
        val adapter: MeetDoYouKnowAdapter = requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).adapter!! as MeetDoYouKnowAdapter
        adapter.data = meetProfiles
        adapter.notifyDataSetChanged()
    }

    /**
     * Public so it can be passed as ::onError to the view model loaders.
     */
    fun onError(errorMessage: String) {
        snackbar(errorMessage)
    }

    /**
     * Each Triple's first value equals its position, and the click callback sets currentMode to
     * that position, which triggers the mode observer.
     */
    private fun initCategories() {
        requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).adapter =
            MeetCategoriesAdapter(
                listOf(
                    Triple(0, R.drawable.ic_person, getString(R.string.meet_category_all)),
                    Triple(
                        1, R.drawable.ic_flame, getString(R.string.meet_category_spotlight),
                    ),
                    Triple(
                        2, R.drawable.ic_bottombar_plan, getString(R.string.meet_category_already)
                    )
                )
            ) { pos ->
                requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).smoothScrollToPosition(pos)
                viewModel.currentMode.value = pos
            }
        // Horizontal only; vertical scrolling is turned off.
        requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Swipe-to-refresh is disabled while the category bar is moving and re-enabled
                // once it is idle.
                requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        // Snaps the category bar to the item nearest its centre after a fling.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvMeetCategories))
    }

    private fun observeSpotlights() {
        viewModel.spotlights.observe(this, Observer { updateSpotLightsList(it) })
        viewModel.profiles.removeObservers(this)
        viewModel.meetProfiles.removeObservers(this)
    }

    private fun initObservables() {
        viewModel.currentMode.observe(this, Observer {
            when (it) {
                0 -> initProfilesList()
                1 -> initSpotlightList()
                2 -> initMeetProfiles()
            }
            // Scrolls the bar to the chosen index and redraws it so the highlight can update.
            requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).smoothScrollToPosition(it)
            (requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).adapter as MeetCategoriesAdapter).notifyDataSetChanged()
        })
        // Null profiles are skipped; each emission replaces the click listener with one that
        // captures the newest profile's id.
        viewModel.currentProfile.observe(this, Observer { profile ->
            if (profile == null) return@Observer
            // A profile without a state passes an empty icon string and a null state image.
            requireView().findViewById<CircularInitialsImageView>(R.id.ivProfile).setImage(
                profile.image, profile.initials, getThemeColor(), profile.state?.icon ?: "", profile.state?.image
            )
            requireView().findViewById<CircularInitialsImageView>(R.id.ivProfile).setOnClickListener {
                val intent = Intent(activity, ProfileActivity::class.java)
                intent.putExtra("profile_id", profile.id)
                startActivity(intent)
            }
        })
        observeSpotlights()
    }

    /**
     * The second callback looks up the chat for the profile and, on success, opens ChatActivity
     * and switches MainActivity's bottom bar to TALK; the cast means this path needs MainActivity
     * as host.
     */
    private fun initMeetProfiles() {
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).adapter = MeetDoYouKnowAdapter(emptyList(), { _, profile ->
            val intent = Intent(activity, ProfileActivity::class.java)
            intent.putExtra("profile_id", profile.id)
            startActivity(intent)
        }, { _, profile ->
            viewModel.findChatForProfileId(profile.id, ::onError) { chat ->
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("chat_id", chat.id)
                startActivity(intent)
                (activity as MainActivity).selectBottomBarItem(MainActivity.BottomBarItems.TALK)
            }
        })
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Hands tvEmptyList to the list as its empty view, as initProfilesList also does.
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).setEmptyView(requireView().findViewById<View>(R.id.tvEmptyList))
        observeMeetProfiles()
    }

    private fun observeProfiles() {
        viewModel.profiles.observe(this, Observer { updateProfilesList(it) })
        viewModel.spotlights.removeObservers(this)
        viewModel.meetProfiles.removeObservers(this)
    }

    /**
     * Mode 0 forces a profile reload and mode 1 reloads spotlights; mode 2 reloads nothing. The
     * spinner is cleared after a fixed 1000 ms, whether or not loading has finished.
     */
    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).setColorSchemeColors(getThemeColor())
        requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).setOnRefreshListener {
            when (viewModel.currentMode.value) {
                0 -> viewModel.updateProfiles(true)
                1 -> viewModel.updateSpotlights { errorMessage -> snackbar(errorMessage) }
            }
            uiScope.launch {
                delay(1000)
                requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).isRefreshing = false
            }
        }
    }

    private fun initProfilesList() {
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).adapter = MeetPeopleAdapter(emptyList()) { _, profile ->
            startActivity(Intent(activity, ProfileActivity::class.java).putExtra("profile_id", profile.id))
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).setEmptyView(requireView().findViewById<View>(R.id.tvEmptyList))
        observeProfiles()
    }

    /**
     * The cast needs the mode-0 adapter; observeProfiles is only called after initProfilesList
     * installs it, or on a search edit while mode 0 is active.
     */
    private fun updateProfilesList(profiles: List<Profile>) {
        uiScope.launch() {
            val adapter: MeetPeopleAdapter =
                requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).adapter!! as MeetPeopleAdapter
            // Filters by the search text as it stands when the coroutine runs.
            val filtered = viewModel.filterProfiles(profiles, requireView().findViewById<EditText>(R.id.etSearchBar).text.toString())
            adapter.updateData(filtered)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initSpotlightList() {
        requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).adapter =
            ExploreSpotlightAdapter(emptyList(), true, { _, spotlight ->
                val intent = Intent(activity, ProfileActivity::class.java)
                // A spotlight with no profile puts a null profile_id into the intent.
                intent.putExtra("profile_id", spotlight.profile?.id)
                startActivity(intent)
            }, { spotlight -> viewModel.likeSpotlight(spotlight.id, !spotlight.liked, { errorMessage -> snackbar(errorMessage) }, {}) })
        observeSpotlights()
    }

    private fun updateSpotLightsList(spotlights: List<Spotlight>) {
        uiScope.launch {
            // Filters with the current search text, then swaps the data into the spotlight adapter
            // installed by initSpotlightList.
            val filtered = viewModel.filterSpotlights(spotlights, requireView().findViewById<EditText>(R.id.etSearchBar).text.toString())
            val adapter: ExploreSpotlightAdapter =
                requireView().findViewById<EmptyRecyclerView>(R.id.rvPeopleToMeet).adapter!! as ExploreSpotlightAdapter
            adapter.data = filtered
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Scrolls the bar back to the current mode, or 0 if none is set, and stops any
            // leftover spinner.
            requireView().findViewById<RecyclerView>(R.id.rvMeetCategories).smoothScrollToPosition(viewModel.currentMode.value ?: 0)
            requireView().findViewById<SwipeRefreshLayout>(R.id.srContainer).isRefreshing = false
        } catch (e: Exception) {
        }
    }
}
