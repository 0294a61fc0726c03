/*
 * Builds the explore screen: a horizontal feed of updates, spotlights, events, a "do you know"
 * person, recent tribe activity, a profile-completion card, feedback buttons and a tribe switcher
 * that slides down as a top sheet. onViewCreated first gives each RecyclerView its adapter and
 * layout manager, then registers LiveData observers on ExploreViewModel. Each observer casts the
 * list's adapter back to its concrete type and swaps in the new data, so the init calls must run
 * before any data arrives. Requests start in updateFromAPI, onResume and refresh. Handler objects
 * built with this report back into the fragment, for example through onError.
 */
package be.peldania.app.ui.main.explore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.adapters.ExploreEventsAdapter
import be.peldania.app.adapters.ExploreRecentActivityAdapter
import be.peldania.app.adapters.ExploreSpotlightAdapter
import be.peldania.app.adapters.ExploreTribesAdapter
import be.peldania.app.adapters.ExploreUpdateAdapter
import be.peldania.app.adapters.FeedBackButtonAdapter
import be.peldania.app.customviews.MarginHorizontalItemDecoration
import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.model.FeedbackButton
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Spotlight
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.load
import be.peldania.app.extensions.setCorrectPeldaNiaArrow
import be.peldania.app.extensions.snackbar
import be.peldania.app.manager.HawkManager
import be.peldania.app.repository.StateRepository
import be.peldania.app.ui.allspotlight.AllSpotlightActivity
import be.peldania.app.ui.allspotlight.spotlightclappersbottomsheet.SpotlightClappersBottomSheetFragment
import be.peldania.app.ui.allupdates.AllUpdatesActivity
import be.peldania.app.ui.completeprofile.CompleteProfileActivity
import be.peldania.app.ui.connectaccount.ConnectAccountActivity
import be.peldania.app.ui.eventparticipation.EventParticipationFragment
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.explore.occupationbottomsheet.OccupationBottomSheetFragment
import be.peldania.app.ui.postdetail.PostDetailActivity
import be.peldania.app.ui.profile.ProfileActivity
import be.peldania.app.util.UiLifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_explore.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The fragment keeps little state of its own: the host activity, the view model, a coroutine scope
 * for delayed UI work and the open flag of the tribe sheet.
 */
class ExploreFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments, so the fragment receives all its data from ExploreViewModel rather
         * than from a Bundle.
         */
        fun newInstance() = ExploreFragment()
    }

    private lateinit var viewModel: ExploreViewModel
    /**
     * openTopSheet and closeTopSheet keep this public flag in step with the tribe sheet, so code
     * outside the fragment can see whether the sheet is shown.
     */
    var tribeSheetIsOpen = false
    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: MainActivity
    /**
     * Coroutines for delayed UI steps run here; onViewCreated adds the scope as an observer of the
     * fragment lifecycle.
     */
    private val mScope = UiLifecycleScope()
    /**
     * The adapter is built once and kept across activeTribe emissions, and updateData replaces its
     * list each time; it starts with an empty list.
     */
    private val feedbackButtonAdapter by lazy {
        FeedBackButtonAdapter(
            listOf(),
            FeedbackButtonClickHandler(
                this
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_explore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mActivity = activity as MainActivity
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes while the fragment does.
        viewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        lifecycle.addObserver(mScope)

        // Requests start before the observers exist. This works because LiveData gives an observer
        // the latest value when it starts observing.
        updateFromAPI()
        initFeed()
        initSpotlight()
        initEvents()
        initProfileCompletion()
        initRecentActivity()
        initListeners()
        // Must come after the init calls: the update methods cast each list's adapter to its
        // concrete type, and a null adapter would make the cast throw.
        initObservables()
        initSwipeToRefresh()
        viewModel.openApp()

        // Show the walkthrough hints once the layout has settled
        mScope.launch {
            // The 500 ms wait lets the layout settle before the hints are positioned over
            // ivTribeIcon and ivProfile.
            delay(500)
            if (!HawkManager.sawWalktrough)
                mActivity.showHints(ivTribeIcon, ivProfile)
        }
    }

    /**
     * Reloads every section and scrolls the outer container back to the top.
     */
    fun refresh() {
        updateFromAPI()
        svContainer.smoothScrollTo(0, 0)
    }

    private fun initSwipeToRefresh() {
        // The spinner takes the theme colour, so it matches the active tribe.
        srContainer.setColorSchemeColors(getThemeColor())
        srContainer.setOnRefreshListener { updateFromAPI() }
    }

    /**
     * Starts six view-model requests. The refresh spinner stops only in updateActivityForTribe's
     * completion callback or in onError, so a successful refresh hides it once tribe activity has
     * loaded.
     */
    private fun updateFromAPI() {
        viewModel.updateFeed { onError(it) }
        viewModel.updateSpotlights { onError(it) }
        viewModel.updateEvents { onError(it) }
        viewModel.updateMeetPeople(MeetPeopleHandler(this))
        viewModel.updateActivityForTribe(ActivityForTribeHandler(this)) {
            srContainer.isRefreshing = false
        }
        // This callback gets a Throwable, not a String; a null localizedMessage falls back to a
        // generic API error text.
        viewModel.getQuestions { onError(it.localizedMessage ?: getString(R.string.api_error_fallback)) }

    }

    /**
     * Internal so that the handler classes built with this can report failures; it also stops the
     * pull-to-refresh spinner.
     */
    internal fun onError(message: String) {
        snackbar(
            this, message
        )
        srContainer.isRefreshing = false
    }

    /**
     * On return to the screen only the feed and tribe activity reload, and a separate resume
     * handler is used for the activity request.
     */
    override fun onResume() {
        super.onResume()
        viewModel.updateFeed { onError(it) }
        viewModel.updateActivityForTribe(ActivityForTribeResumeHandler(this))
    }

    private fun initObservables() {
        viewModel.tribes.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            // The stored active tribe id defaults to -1. If no tribe has that id, activeTribe
            // becomes null, which clears the tribe icon and empties the feedback buttons.
            val activeTribe = it.firstOrNull { tribe -> tribe.id == Hawk.get<Long>("active_tribe", -1) }
            viewModel.activeTribe.value = activeTribe
            activeTribe?.let {
                // If App.instance is null, the locale stays as it is.
                App.instance?.setLocale(it.language)
            }
            // A new adapter and layout manager are set on each emission, so the list is rebuilt
            // whenever the tribe list changes.
            rvSwitchTribes.adapter = ExploreTribesAdapter(it, TribeSelectHandler(this))
            rvSwitchTribes.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        })

        viewModel.spotlights.observe(viewLifecycleOwner, Observer { spotlights ->
            updateSpotlights(spotlights)
        })

        // An empty list is ignored and the previous person stays on screen; only the first profile
        // is ever shown.
        viewModel.meetPeople.observe(viewLifecycleOwner, Observer { people ->
            if (people.isEmpty()) return@Observer
            updateMeetPeople(people.firstOrNull())
        })

        viewModel.feedItems.observe(viewLifecycleOwner, Observer { updateFeed(it) })

        viewModel.events.observe(viewLifecycleOwner, Observer { events ->
            updateEvents(events)
        })

        viewModel.activeTribe.observe(viewLifecycleOwner, Observer {
            ivTribeIcon.load(
                it?.logo,
                RequestOptions.centerInsideTransform()
            )
            // A tribe without feedback_buttons, or no tribe at all, shows an empty button list.
            updateFeedBackButtons(it?.feedback_buttons ?: emptyList())
        })

        viewModel.currentProfile.observe(viewLifecycleOwner, Observer {
            ivProfile.setImage(it.image, it.initials, getThemeColor())

            val profileState = it.state
            // The state image takes priority; the text icon is shown only when no image is set,
            // and it is blank when the profile has no state.
            if (profileState?.image != null) {
                ivProfileState.visibility = VISIBLE
                tvProfileState.visibility = GONE
                ivProfileState.load(profileState.image)
            } else {
                ivProfileState.visibility = GONE
                tvProfileState.visibility = VISIBLE
                tvProfileState.text = profileState?.icon
            }

            ivArrow.setCorrectPeldaNiaArrow(it.progress)
            ivArrowUpdates.setCorrectPeldaNiaArrow(it.progress)


            // progress is a fraction scaled to the 0–100 range set in initProfileCompletion, e.g.
            // 0.45 becomes 45.0. The text adapter truncates, so 45.9 shows as "45%".
            cpProfileCompletion.setCurrentProgress(it.progress * 100.0)
            cpProfileCompletion.setProgressTextAdapter { d -> "${d.toInt()}%" }
        })

        // Hide the profile completion card once every question has a selected answer
        viewModel.allQuestions.observe(viewLifecycleOwner, Observer {
            // A question counts as unanswered when its answers are null or none of them is
            // selected. Example: questions whose answers have selected flags [false,true], [true]
            // and [false,false] give a count of 1, so the card stays visible.
            if (it.count { it.answers?.map { it.selected }?.reduce { a, b -> a or b } != true } == 0)
                clProfileCompletion.visibility = GONE
            else
                clProfileCompletion.visibility = VISIBLE
        })

        viewModel.activityItemsLive.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            updateRecentActivity(it)
        })
    }

    private fun updateFeedBackButtons(feedbackButtons: List<FeedbackButton>) {
        // The adapter and layout manager are set again on every call; the adapter instance stays
        // the same.
        rvFeedbackButtons.adapter = feedbackButtonAdapter
        rvFeedbackButtons.layoutManager = LinearLayoutManager(requireContext())
        // The list is ordered by FeedbackButtonComparator, then null entries are dropped.
        feedbackButtonAdapter.updateData(
            feedbackButtons.sortedWith(FeedbackButtonComparator()).filterNotNull()
        )
    }

    private fun updateRecentActivity(activityItems: List<ActivityItem>) {
        // Relies on initRecentActivity having installed an ExploreRecentActivityAdapter.
        val adapter = rvRecentActivity.adapter as ExploreRecentActivityAdapter
        adapter.data = activityItems
        adapter.notifyDataSetChanged()
    }

    private fun updateMeetPeople(profile: Profile?) {
        // A null profile leaves the previous person and click listeners in place.
        if (profile == null) return
        ivDoYouKnow.load(profile.image)
        // The listeners capture this profile and are replaced on each call, so clicks always act
        // on the person currently shown.
        ivDoYouKnow.setOnClickListener {
            val intent = Intent(this.mActivity, ProfileActivity::class.java)
            intent.putExtra("profile_id", profile.id)
            startActivity(intent)
        }
        ivChatWith.setOnClickListener { viewModel.findChatForProfileId(profile.id, this::onError, ChatLookupHandler(this)) }
        tvTotem.text = profile.totem_name
        // The first name fills the placeholder in the do_you_know string resource.
        tvDoYouKnow.text = getString(R.string.do_you_know, profile.first_name)
    }

    private fun updateEvents(events: List<Event>) {
        val adapter = rvEvents.adapter as ExploreEventsAdapter
        adapter.data = events
        adapter.notifyDataSetChanged()
    }

    private fun updateSpotlights(spotlights: List<Spotlight>) {
        val adapter = rvSpotlight.adapter as ExploreSpotlightAdapter
        adapter.data = spotlights
        adapter.notifyDataSetChanged()
    }

    private fun initListeners() {
        ivProfile.setOnClickListener {
            // If any states exist, tapping the avatar opens the occupation picker; otherwise it
            // opens the user's own profile, using the id stored under "current_profile".
            if (StateRepository().getStatesCount() > 0) {
                val bottomSheetFragment = OccupationBottomSheetFragment()
                bottomSheetFragment.show(
                    requireActivity().supportFragmentManager,
                    OccupationBottomSheetFragment::class.java.name
                )
            } else {

                requireActivity().startActivity(
                    Intent(
                        activity, ProfileActivity::class.java
                    ).apply { putExtra(
                        "profile_id",
                        Hawk.get<Long>("current_profile")
                    )
                    })
            }
        }

        tvSeeAllUpdates.setOnClickListener {
            val intent = Intent(activity, AllUpdatesActivity::class.java)
            startActivity(intent)
        }


        tvSeeAllSpotlight.setOnClickListener {
            val intent = Intent(activity, AllSpotlightActivity::class.java)
            // Shared-element pairs use each view's own transition name, so the target activity
            // must use matching names for the animation to connect.
            val tribestersPair: Pair<View, String> =
                Pair.create(tvTribesters as View, ViewCompat.getTransitionName(tvTribesters))
            val titleSpotlightPair: Pair<View, String> =
                Pair.create(tvTitleSpotlight as View, ViewCompat.getTransitionName(tvTitleSpotlight))
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                mActivity,
                tribestersPair,
                titleSpotlightPair
            )

            startActivity(intent, options.toBundle())
        }

        tvSeeAllEvents.setOnClickListener {
            // Switches the bottom tab and leaves a flag on the activity's intent rather than
            // passing it to the destination directly.
            mActivity.selectBottomBarItem(MainActivity.BottomBarItems.PLAN)
            mActivity.intent.putExtra("events_in_list", true)
        }
        tvSeeAllMeet.setOnClickListener {
            // Like the events link, this switches tabs and leaves a flag on the activity's intent.
            mActivity.selectBottomBarItem(MainActivity.BottomBarItems.MEET)
            mActivity.intent.putExtra("meet_navigates_to_main", true)
        }
        ivTribeIcon.setOnClickListener {
            openTopSheet()
        }
        tvNewTribe.setOnClickListener {
            startActivity(Intent(mActivity, ConnectAccountActivity::class.java))
        }
    }

    private fun initRecentActivity() {
        // Update items open the post detail by post id, and event items open the event detail by
        // event id.
        rvRecentActivity.adapter = ExploreRecentActivityAdapter(
            onUpdateClicked = { view, post ->
                val intent = Intent(activity, PostDetailActivity::class.java)
                intent.putExtra("postId", post.id)
                startActivity(intent)
            },
            onEventClicked = { _, event ->
                val intent = Intent(mActivity, EventsDetailActivity::class.java)
                intent.putExtra("event_id", event.id)
                startActivity(intent)
            })
        rvRecentActivity.layoutManager = RecentActivityLayoutManager(activity)
    }

    private fun initProfileCompletion() {
        // A maximum of 100 matches the percentage scaling of progress in the profile observer.
        cpProfileCompletion.setMaxProgress(100.0)
        cpProfileCompletion.setProgressColor(getThemeColor())
        cpProfileCompletion.setDotColor(getThemeColor())
        cvQuestionOfTheWeek.setOnClickListener {
            startActivity(Intent(mActivity, CompleteProfileActivity::class.java))
        }
    }

    private fun initEvents() {
        // The first callback opens the event detail. The second shows the participation dialog
        // through childFragmentManager with the tag "event", so the dialog belongs to this
        // fragment.
        rvEvents.adapter =
            ExploreEventsAdapter(
                emptyList(),
                { view, event ->
                    val intent = Intent(mActivity, EventsDetailActivity::class.java)
                    intent.putExtra("event_id", event.id)
                    startActivity(intent)
                },
                { event, button ->
                    EventParticipationFragment(event.id).show(
                        childFragmentManager,
                        "event"
                    )
                })
        // Adds horizontal spacing between cards from the content_spacing_smaller_8 dimension.
        rvEvents.addItemDecoration(
            MarginHorizontalItemDecoration(
                resources.getDimension(R.dimen.content_spacing_smaller_8).toInt()
            )
        )

        rvEvents.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // While the horizontal list is dragging or settling, pull-to-refresh and the outer scroll
        // view are disabled, so a sideways swipe does not also scroll or refresh the page; both
        // return once the list is idle.
        rvEvents.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                srContainer.isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
                svContainer.isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        rvEvents.setEmptyView(tvEmptyList)

        // LinearSnapHelper snaps the card nearest the centre into place when a fling ends.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(rvEvents)
    }

    private fun initSpotlight() {
        // The clap callback stores the spotlight id on the host activity's intent under the
        // sheet's SPOTLIGHT_ID key, then shows the sheet through the activity's fragment manager.
        rvSpotlight.adapter =
            ExploreSpotlightAdapter(
                emptyList(),
                false,
                { view, spotlight ->
                    mActivity.intent.putExtra(SpotlightClappersBottomSheetFragment.SPOTLIGHT_ID, spotlight.id)
                    SpotlightClappersBottomSheetFragment().show(
                        mActivity.supportFragmentManager,
                        SpotlightClappersBottomSheetFragment::class.java.name
                    )
                },
                { spotlight ->
                    viewModel.likeSpotlight(
                        spotlight.id,
                        !spotlight.liked,
                        SpotlightLikeHandler(this)
                    )
                },
                { spotlight ->
                    val intent = Intent(mActivity, ProfileActivity::class.java)
                    // When the spotlight has no profile, the extra is null.
                    intent.putExtra("profile_id", spotlight.profile?.id)
                    startActivity(intent)
                })

        // SpotlightLayoutManager is given the activity as its context.
        rvSpotlight.layoutManager = SpotlightLayoutManager(activity)
        rvSpotlight.setEmptyView(tvEmptySpotLightList)

    }

    private fun initFeed() {
        rvUpdates.adapter =
            ExploreUpdateAdapter(emptyList(),
                { itemView, postId ->
                    val intent = Intent(activity, PostDetailActivity::class.java)
                    intent.putExtra("postId", postId)
                    // The clicked card's ivUpdateImage becomes the shared element, so the image
                    // animates into the post detail screen.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity as MainActivity,
                        Pair.create(
                            itemView.findViewById<ImageView>(R.id.ivUpdateImage) as View,
                            ViewCompat.getTransitionName(itemView.findViewById<ImageView>(R.id.ivUpdateImage))
                        )
                    )
                    startActivity(intent, options.toBundle())
                },
                { postId -> viewModel.likeFeed(postId, FeedLikeHandler(this)) })

        rvUpdates.addItemDecoration(
            MarginHorizontalItemDecoration(
                resources.getDimension(R.dimen.content_spacing_smaller_8).toInt()
            )
        )
        rvUpdates.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(rvUpdates)

        rvUpdates.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                srContainer.isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
                svContainer.isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        rvUpdates.setEmptyView(tvEmptyUpdateList)
    }

    private fun updateFeed(feed: List<FeedItem>) {
        val adapter = rvUpdates.adapter as ExploreUpdateAdapter
        adapter.data = feed
        adapter.notifyDataSetChanged()
    }

    private fun openTopSheet() {
        // The shade's click listener is set only while the sheet is open, so tapping outside the
        // sheet closes it.
        vShade.setOnClickListener { closeTopSheet() }
        tribeSheetIsOpen = true
        vShade.visibility = VISIBLE
        // The shade fades in over 200 ms, the same duration as the sheet's slide.
        vShade.animate().apply {
            interpolator = LinearInterpolator()
            duration = 200
            alpha(1f)
            start()
        }
        // ChangeBounds animates the constraint change below. Pinning the dialog's top to the
        // container's top slides it down into view.
        TransitionManager.beginDelayedTransition(containerTopSheet, ChangeBounds().apply { duration = 200 })
        // The changed params are assigned back so the layout picks up the new constraints.
        containerTopDialog.layoutParams = (containerTopDialog.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomToTop = ConstraintLayout.LayoutParams.UNSET
            topToTop = R.id.containerTopSheet
        }
    }

    fun closeTopSheet() {
        // The listener is removed first, so taps during the fade-out do not run the close again.
        vShade.setOnClickListener(null)
        tribeSheetIsOpen = false
        vShade.animate().apply {
            interpolator = LinearInterpolator()
            duration = 200
            alpha(0f)
            start()
        }
        // Hide the shade after the fade-out animation has finished
        mScope.launch {
            // 200 ms matches the fade duration, so the shade is removed from layout only after it
            // is fully transparent.
            delay(200)
            vShade.visibility = GONE
        }

        // Pinning the dialog's bottom to the container's top moves it back above the container,
        // animated over 200 ms.
        TransitionManager.beginDelayedTransition(containerTopSheet, ChangeBounds().apply { duration = 200 })
        containerTopDialog.layoutParams = (containerTopDialog.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomToTop = R.id.containerTopSheet
            topToTop = ConstraintLayout.LayoutParams.UNSET

        }
    }

}
