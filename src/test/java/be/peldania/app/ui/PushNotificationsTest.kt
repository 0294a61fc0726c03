/*
 * Drives the app's OneSignal opened and received handlers with hand-built OSNotification objects,
 * then checks what the app shows and stores under Robolectric. Each notification's additional data
 * wraps a type string and a JSON data object, built by notification() and passed on by opened() or
 * received(). An opened notification is expected to make the app start MainActivity, which then
 * starts the chat, post or event screen the payload names. Each of those started intents is picked
 * up with ScreenTest's started and opened with open. A received notification is expected to store
 * its item in Realm and badge the matching bottom bar tab.
 */
package be.peldania.app.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ExploreUpdateAdapter
import be.peldania.app.data.model.ChatMessage
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.UnreadDots
import be.peldania.app.notifications.OneSignalNotificationOpenedHandler
import be.peldania.app.notifications.OneSignalNotificationReceivedHandler
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.MainActivity.BottomBarItems
import be.peldania.app.ui.postdetail.PostDetailActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import io.realm.Realm
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Push notifications received and opened. */
class PushNotificationsTest : ScreenTest() {

    @Test
    fun openedMessageNotificationShowsTheChatOverTalk() {
        logIn("an@example.org")
        // The payload's conversation_id is expected back as the chat_id extra of the ChatActivity
        // that MainActivity starts; -1 is only the default for a missing extra.
        opened("new_message", """{"conversation_id": 13}""")
        // The handler only starts MainActivity. Robolectric records started intents without
        // creating the activities, so the test opens the intent itself and MainActivity then
        // starts the chat.
        val main = open(MainActivity::class.java, started(MainActivity::class.java))
        assertEquals(13L, started(ChatActivity::class.java).getLongExtra("chat_id", -1))
        // The TALK fragment must be shown, not just added; the !! fails the test if no fragment
        // with that tag exists.
        assertFalse(main.supportFragmentManager.findFragmentByTag("TALK")!!.isHidden)
    }

    @Test
    fun openedUpdateAndEventNotificationsShowThePostAndTheEvent() {
        logIn("dirk@example.org")
        opened("new_feed", """{"id": 800}""")
        open(MainActivity::class.java, started(MainActivity::class.java))
        val post = open(PostDetailActivity::class.java, started(PostDetailActivity::class.java))
        // Polls until post 800 has loaded from the backend and its text is shown.
        await { post.view<TextView>(R.id.tvPostText).text == "Club dinner" }

        // A second opened notification in the same test again goes through MainActivity before the
        // event screen.
        opened("new_event", """{"id": 50}""")
        open(MainActivity::class.java, started(MainActivity::class.java))
        val event = open(EventsDetailActivity::class.java, started(EventsDetailActivity::class.java))
        await { event.view<TextView>(R.id.tvTitle).text == "City run" }
    }

    @Test
    fun receivedUpdateEventAndMessageAreStoredAndDotTheirTabs() {
        logIn("dirk@example.org")
        val main = open(MainActivity::class.java)
        // The controller of the MainActivity just opened, kept so it can be driven through pause,
        // stop, restart and resume further down.
        val screen = opened.last()
        main.selectBottomBarItem(BottomBarItems.TALK)
        // Ends on Explore, so Talk is not the shown tab when the message arrives and its dot can
        // be checked to stay.
        main.selectBottomBarItem(BottomBarItems.EXPLORE)
        val realm = Realm.getDefaultInstance()
        // Clears all three unread flags in the stored UnreadDots row, so that any badge seen later
        // comes from these pushes. The !! requires the row to exist once main has opened.
        realm.executeTransaction { it.where(UnreadDots::class.java).findFirst()!!.apply { unreadUpdate = false; unreadEvent = false; unreadMessage = false } }
        // Epoch seconds. The event below starts 86400 s (a day) from now and ends 90000 s from
        // now, so it lasts 3600 s.
        val now = System.currentTimeMillis() / 1000
        received("new_feed", """{"id": 810, "tribe_id": 4, "title": "Track closed on Saturday", "published_at": $now}""")
        received("new_event", """{"id": 811, "tribe_id": 4, "title": "Relay training", "start_date": ${now + 86400}, "end_date": ${now + 90000}}""")
        received("new_message", """{"id": 812, "external_id": "push-812", "conversation_id": 15, "profile_id": 20, "type": "text", "text": "Coming tonight?"}""")

        val bar = main.view<BottomNavigationView>(R.id.bottomBar)
        // Badges are read by tab ordinal, and the visible ones must be exactly these three in enum
        // order, so a badge on any other tab fails too.
        await { BottomBarItems.values().filter { bar.getBadge(it.ordinal)?.isVisible == true } == listOf(BottomBarItems.EXPLORE, BottomBarItems.PLAN, BottomBarItems.TALK) }
        val updates = main.view<RecyclerView>(R.id.rvUpdates).adapter as ExploreUpdateAdapter
        await { updates.data.any { it.title == "Track closed on Saturday" } }
        // The event and the message are looked up in Realm by id and by external_id, showing that
        // the received handler stored both.
        assertEquals("Relay training", realm.where(Event::class.java).equalTo("id", 811L).findFirst()!!.title)
        assertEquals("Coming tonight?", realm.where(ChatMessage::class.java).equalTo("external_id", "push-812").findFirst()!!.text)

        // Back from another screen the message's dot stays until Talk is shown.
        screen.pause().stop().restart().resume()
        // Runs the main looper's pending work so the effects of the resume are applied before the
        // badge is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bar.getBadge(BottomBarItems.TALK.ordinal)!!.isVisible)
        main.selectBottomBarItem(BottomBarItems.TALK)
        await { !bar.getBadge(BottomBarItems.TALK.ordinal)!!.isVisible }
    }

    /**
     * Only getAdditionalData is overridden. The type is quoted in, but data is pasted in raw, so
     * it must be valid JSON or JSONObject throws.
     */
    private fun notification(type: String, data: String) = object : OSNotification() {
        override fun getAdditionalData() = JSONObject("""{"type": "$type", "data": $data}""")
    }

    /**
     * The opened result carries the notification and a null action.
     */
    private fun opened(type: String, data: String) =
        OneSignalNotificationOpenedHandler().notificationOpened(OSNotificationOpenedResult(notification(type, data), null))

    private fun received(type: String, data: String) = OneSignalNotificationReceivedHandler().notificationReceived(notification(type, data))
}
