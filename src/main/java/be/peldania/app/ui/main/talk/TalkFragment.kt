/*
 * Shows the chat list inside MainActivity: TalkViewModel LiveData fills a RecyclerView, a search
 * field filters it, swipes archive or mute a chat, and a two-position switch picks whether the
 * groupChats or the chats stream feeds the list. Reloads come from onResume, pull-to-refresh, the
 * public refresh method and NewMessageEvent posts on App.mBus, which the fragment joins in
 * onCreate and leaves in onDestroy. All view setup waits for onActivityCreated, which casts the
 * host to MainActivity. View model failures reach the user as snackbars through onError.
 */
package be.peldania.app.ui.main.talk

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.data.model.Chat
import be.peldania.app.event.NewMessageEvent
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.onChange
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.archivedchats.ArchivedChatsActivity
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.talk.swipetoarchive.SwipeToArchiveHandler
import be.peldania.app.ui.main.talk.swipetoarchive.SwipeToMuteHandler
import be.peldania.app.ui.newchat.NewChatActivity
import be.peldania.app.util.UiLifecycleScope
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_talk.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TalkFragment : Fragment() {
    /**
     * Set in onActivityCreated, like mViewModel below, so neither may be read earlier.
     */
    private lateinit var mActivity: MainActivity
    private lateinit var mViewModel: TalkViewModel
    /**
     * Mirrors singleChatModus: triggerSwitch flips this flag and writes it into the view model,
     * and true selects the groupChats stream in initObservables.
     */
    private var mTribeSelected: Boolean = true
    /**
     * Registered as a lifecycle observer in onActivityCreated; the swipe-to-refresh coroutine runs
     * in it.
     */
    private val uiScope = UiLifecycleScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_talk, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.mBus.register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity as MainActivity
        lifecycle.addObserver(uiScope)

        // initObservables is also handed to updateChats as a second callback, so the view model
        // can re-attach the list observers besides the direct call below.
        mViewModel = ViewModelProviders.of(this).get(TalkViewModel::class.java).apply {
            updateChats(::onError, ::initObservables)
        }

        initObservables()
        vThumb.adjustToTheme()
        tvBadgePersonal.backgroundTintList = ColorStateList.valueOf(getThemeColor())
        tvBadgeTribe.backgroundTintList = ColorStateList.valueOf(getThemeColor())
        swCategories.setOnClickListener { triggerSwitch() }
        // Only runs when the flag is false; because triggerSwitch inverts it, the flag is true
        // once this line is done.
        if (!mTribeSelected) triggerSwitch()
        initChatList()

        ivCompose.setOnClickListener { startActivity(Intent(mActivity, NewChatActivity::class.java)) }

        initSwipeToRefresh()
    }

    fun refresh() {
        mViewModel.updateChats(::onError)
        // A fresh RecyclerView.State is enough here because the target is position 0, the top of
        // the list.
        rvChats.layoutManager?.smoothScrollToPosition(rvChats, RecyclerView.State(), 0)
    }

    private fun initSwipeToRefresh() {
        srContainer.setColorSchemeColors(getThemeColor())
        srContainer.setOnRefreshListener {
            mViewModel.updateChats(::onError)
            // The spinner is cleared after a fixed 1000 ms, whether or not updateChats has
            // finished.
            uiScope.launch {
                delay(1000)
                srContainer.isRefreshing = false
            }
        }
    }

    @Subscribe
    fun newMessageEventPushed(event: NewMessageEvent) {
        mViewModel.updateChats(::onError)
    }

    private fun initChatList() {
        rvChats.adapter = ChatsAdapter(emptyList(), callback = { _, chat ->
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("chat_id", chat.id)
            startActivity(intent)
        })
        rvChats.layoutManager = LinearLayoutManager(activity)
        rvChats.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Pull-to-refresh is only enabled while the list is idle, so a drag or fling
                // inside the list cannot start a refresh.
                srContainer.isEnabled = (newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        })
        rvChats.setEmptyView(tvEmptyList)

        // adapterPosition indexes the adapter's filtered data, so the archived chat is the one the
        // user swiped, even while a search is active.
        ItemTouchHelper(SwipeToArchiveHandler(App.mContext) {
            (rvChats.adapter as ChatsAdapter).data[it.adapterPosition].let { chat ->
                mViewModel.archiveChat(chat.id, true, ::onError)
            }
        }).attachToRecyclerView(rvChats)

        // Toggles mute: a muted value of null or false sends true, and only true sends false.
        ItemTouchHelper(SwipeToMuteHandler(App.mContext) {
            (rvChats.adapter as ChatsAdapter).data[it.adapterPosition].let { chat ->
                mViewModel.muteChat(chat.id, chat.muted != true, ::onError)
            }
        }).attachToRecyclerView(rvChats)
        // Refiltering works by re-observing: a newly added Observer on active LiveData is given
        // the current value, which sends the list back through updateChatList with the new search
        // text.
        etSearchBar.onChange { initObservables() }

        ivArchive.setOnClickListener { startActivity(Intent(mActivity, ArchivedChatsActivity::class.java)) }
    }

    /**
     * Keeps only one list stream driving the adapter: singleChatModus false attaches chats and
     * drops groupChats observers, and true does the reverse. The disabled overlay shows only when
     * disable_chat is exactly true; null or false hides it.
     */
    fun initObservables() {
        mViewModel.singleChatModus.observe(this, Observer { b ->
            if (!b) {
                initSingleChatObservable()
                mViewModel.groupChats.removeObservers(this)
            } else {
                initGroupChatObservable()
                mViewModel.chats.removeObservers(this)
            }
        })
        mViewModel.tribeLive.observe(viewLifecycleOwner, Observer { tribe ->
            clDisabled.setVisibility(if (tribe.disable_chat == true) View.VISIBLE else View.GONE)
        })
    }

    private fun initSingleChatObservable() {
        mViewModel.chats.observe(this, Observer { list ->
            list?.let { updateChatList(it) }
        })
    }

    private fun initGroupChatObservable() {
        mViewModel.groupChats.observe(this, Observer { list ->
            list?.let { updateChatList(it) }
        })
    }

    private fun updateChatList(chats: List<Chat>) {
        // The group count goes to tvBadgePersonal and the private count to tvBadgeTribe. A count
        // of 0 hides the badge, and 3 shows it with the text "3".
        val unreadGroupChats = mViewModel.unreadGroupChats
        if (unreadGroupChats == 0) tvBadgePersonal.visibility = View.GONE else {
            tvBadgePersonal.visibility = View.VISIBLE
            tvBadgePersonal.text = unreadGroupChats.toString()
        }

        val unreadPrivateChats = mViewModel.unreadPrivateChats
        if (unreadPrivateChats == 0) tvBadgeTribe.visibility = View.GONE else {
            tvBadgeTribe.visibility = View.VISIBLE
            tvBadgeTribe.text = unreadPrivateChats.toString()
        }

        // Only show chats whose name contains the search text, case-insensitively
        (rvChats.adapter as ChatsAdapter).apply {
            // A new list is built on each update. An empty search matches every chat because
            // contains("") is true. With the search "ann", a chat named "Joanna" is kept, since
            // both strings are lowercased first.
            data = mutableListOf<Chat>().apply {
                chats.forEach {
                    if (it.name.toLowerCase().contains(etSearchBar.text.toString().toLowerCase()))
                        add(it)
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun triggerSwitch() {
        // beginDelayedTransition must run before the thumb's layoutParams change, so that
        // ChangeBounds animates the new constraints over 200 ms instead of jumping.
        val customTransition = ChangeBounds().apply { duration = 200L }
        mTribeSelected = !mTribeSelected
        mViewModel.singleChatModus.value = mTribeSelected
        TransitionManager.beginDelayedTransition(swCategories, customTransition)
        val params = vThumb.layoutParams as ConstraintLayout.LayoutParams
        val tvSelected: TextView
        val tvUnselected: TextView
        // When true, the thumb is pinned to the start of tvCategoryPersonal. Otherwise it is
        // pinned to the end of tvCategoryTribe, and the unused constraint is cleared so the two
        // don't conflict.
        if (mTribeSelected) {
            params.startToStart = R.id.tvCategoryPersonal
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            tvSelected = tvCategoryPersonal
            tvUnselected = tvCategoryTribe
        } else {
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = R.id.tvCategoryTribe
            tvSelected = tvCategoryTribe
            tvUnselected = tvCategoryPersonal
        }
        vThumb.layoutParams = params
        val colorFrom = resources.getColor(R.color.colorBottomBarUnfocused)
        val colorTo = resources.getColor(R.color.colorWhite)

        // The two animators run at once in opposite directions, so the selected label fades to
        // white while the other fades to the unfocused color.
        val selectedColorAnim = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        selectedColorAnim.addUpdateListener { animator -> tvSelected.setTextColor(animator.animatedValue as Int) }
        selectedColorAnim.start()

        val unselectedColorAnim = ValueAnimator.ofObject(ArgbEvaluator(), colorTo, colorFrom)
        unselectedColorAnim.addUpdateListener { animator -> tvUnselected.setTextColor(animator.animatedValue as Int) }
        unselectedColorAnim.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus holds no reference to this fragment
        // after destruction.
        App.mBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads chats each time the screen returns to the foreground and marks unread
        // notifications as read.
        mViewModel.updateChats(::onError)
        mViewModel.readUnreadNotifications()
    }

    /**
     * Passed as the error callback to every view model call in this fragment.
     */
    fun onError(message: String) {
        snackbar(message)
    }

    companion object {
        /**
         * Takes no arguments; all state is built in onActivityCreated.
         */
        fun newInstance(): TalkFragment {
            return TalkFragment()
        }
    }
}
