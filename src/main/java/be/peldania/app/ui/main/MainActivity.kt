package be.peldania.app.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.UnreadDots
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.manager.HawkManager
import be.peldania.app.manager.WalktroughManager
import be.peldania.app.notifications.NotificationTypes
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.countdown.CountdownActivity
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.ui.main.explore.ExploreFragment
import be.peldania.app.ui.main.info.InfoFragment
import be.peldania.app.ui.main.meet.MeetFragment
import be.peldania.app.ui.main.plan.PlanFragment
import be.peldania.app.ui.main.talk.TalkFragment
import be.peldania.app.ui.postdetail.PostDetailActivity
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The hub: a bottom bar over the five tabs. Opened from a push notification it also opens the
 * event, post or chat the notification is about.
 */
class MainActivity : AppCompatActivity() {

    // Each entry's ordinal is its menu item id and order, mapped back through values()[itemId];
    // reordering the entries changes the ids.
    enum class BottomBarItems(val title: Int, val icon: Int) {
        EXPLORE(R.string.main_tab_explore, android.R.drawable.ic_menu_compass),
        PLAN(R.string.main_tab_plan, android.R.drawable.ic_menu_my_calendar),
        MEET(R.string.main_tab_meet, android.R.drawable.ic_menu_myplaces),
        TALK(R.string.main_tab_talk, android.R.drawable.sym_action_chat),
        INFO(R.string.main_tab_info, android.R.drawable.ic_menu_info_details)
    }

    private val realm = Realm.getDefaultInstance()
    private var current: BottomBarItems? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The Pusher connection follows the active tribe and profile stored at login.
        App.mPusherManager
        initUnreadDots()

        BottomBarItems.values().forEach {
            bottomBar.menu.add(0, it.ordinal, it.ordinal, it.title).setIcon(it.icon)
        }
        // Talk stays in the menu but hidden, so the ordinals of the later tabs still match their
        // ids.
        bottomBar.menu.findItem(BottomBarItems.TALK.ordinal).isVisible = !HawkManager.hideChat
        bottomBar.setOnItemSelectedListener {
            show(BottomBarItems.values()[it.itemId])
            true
        }
        bottomBar.setOnItemReselectedListener { refresh(BottomBarItems.values()[it.itemId]) }
        // current is null after every creation, so even after a rotation a fresh Explore replaces
        // the tab the system restored.
        selectBottomBarItem(BottomBarItems.EXPLORE)

        // Only on first creation, so a rotation opens neither the notification target nor the
        // countdown again.
        if (savedInstanceState == null) {
            openFromNotification()
            val profile = realm.profileDao().findProfileById(Hawk.get("current_profile", -1L))
            // A missing profile or day count is taken as 0, which shows no countdown.
            if ((profile?.days_before_access ?: 0) > 0)
                startActivity(Intent(this, CountdownActivity::class.java))
        }
    }

    fun selectBottomBarItem(item: BottomBarItems) {
        // Setting the id calls the item-selected listener only when another item was selected.
        bottomBar.selectedItemId = item.ordinal
        // Selecting the item already selected calls no listener.
        if (current != item) show(item)
    }

    /**
     * Points out the tribe switch and then the own profile, once: the walkthrough counts as seen
     * as soon as it starts.
     */
    fun showHints(first: View, second: View) {
        HawkManager.sawWalktrough = true
        val container = window.decorView
        WalktroughManager.showSquarehint(
            this, first, container,
            getString(R.string.main_hint_tribe_title), getString(R.string.main_hint_tribe_content)
        ) {
            WalktroughManager.showHint(
                this, second, container,
                getString(R.string.main_hint_profile_title), getString(R.string.main_hint_profile_content)
            ) {}
        }
    }

    /**
     * Each tab's fragment is made afresh when its tab is shown, as the tabs expect: Meet and Plan read
     * the extras Explore sets when their view is created, Talk clears its dot when it resumes.
     */
    private fun show(item: BottomBarItems) {
        if (current == item) return
        // commitNow, so findFragmentByTag in refresh and onBackPressed sees the new tab right
        // away.
        supportFragmentManager.beginTransaction().replace(R.id.mainContainer, newTab(item), item.name).commitNow()
        current = item
        // Showing Explore or Plan clears its dot; if there is no UnreadDots row, nothing changes.
        realm.executeTransaction { r ->
            r.where(UnreadDots::class.java).findFirst()?.let {
                if (item == BottomBarItems.EXPLORE) it.unreadUpdate = false
                if (item == BottomBarItems.PLAN) it.unreadEvent = false
            }
        }
    }

    private fun newTab(item: BottomBarItems): Fragment = when (item) {
        BottomBarItems.EXPLORE -> ExploreFragment.newInstance()
        BottomBarItems.PLAN -> PlanFragment.newInstance()
        BottomBarItems.MEET -> MeetFragment.newInstance()
        BottomBarItems.TALK -> TalkFragment.newInstance()
        BottomBarItems.INFO -> InfoFragment.newInstance()
    }

    private fun refresh(item: BottomBarItems) {
        when (val tab = supportFragmentManager.findFragmentByTag(item.name)) {
            is ExploreFragment -> tab.refresh()
            is PlanFragment -> tab.refresh()
            is MeetFragment -> tab.refresh()
            is TalkFragment -> tab.refresh()
            is InfoFragment -> tab.refresh()
        }
    }

    /** The extras OneSignalNotificationOpenedHandler puts. */
    private fun openFromNotification() {
        when (intent.getSerializableExtra("notification_type") as? NotificationTypes) {
            NotificationTypes.EVENT -> startActivity(
                Intent(this, EventsDetailActivity::class.java).putExtra("event_id", intent.getLongExtra("event_id", -1))
            )
            NotificationTypes.FEED -> startActivity(
                Intent(this, PostDetailActivity::class.java).putExtra("postId", intent.getLongExtra("postId", -1))
            )
            NotificationTypes.MESSAGE -> {
                // Talk is selected first, so going back from the chat lands on Talk.
                selectBottomBarItem(BottomBarItems.TALK)
                startActivity(Intent(this, ChatActivity::class.java).putExtra("chat_id", intent.getLongExtra("chat_id", -1)))
            }
            null -> {}
        }
    }

    /**
     * The push handlers flag new updates, events and messages on the one UnreadDots row; a flag
     * shows as a dot on its tab until the tab is shown (Talk clears its own when it resumes).
     */
    private fun initUnreadDots() {
        // Makes sure the single row exists before the !! below.
        if (realm.where(UnreadDots::class.java).findFirst() == null)
            realm.executeTransaction { it.copyToRealmOrUpdate(UnreadDots()) }
        RealmLiveData(realm.where(UnreadDots::class.java).findFirst()!!).observe(this, Observer {
            bottomBar.getOrCreateBadge(BottomBarItems.EXPLORE.ordinal).isVisible = it.unreadUpdate
            bottomBar.getOrCreateBadge(BottomBarItems.PLAN.ordinal).isVisible = it.unreadEvent
            bottomBar.getOrCreateBadge(BottomBarItems.TALK.ordinal).isVisible = it.unreadMessage
        })
    }

    override fun onBackPressed() {
        val explore = supportFragmentManager.findFragmentByTag(BottomBarItems.EXPLORE.name) as? ExploreFragment
        when {
            // Back first closes the tribe sheet, then returns to Explore from another tab, and
            // only from Explore leaves.
            current == BottomBarItems.EXPLORE && explore?.tribeSheetIsOpen == true -> explore.closeTopSheet()
            current != BottomBarItems.EXPLORE -> selectBottomBarItem(BottomBarItems.EXPLORE)
            else -> super.onBackPressed()
        }
    }
}
