package be.peldania.app.ui

import be.peldania.app.notifications.OneSignalNotificationOpenedHandler
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.main.MainActivity
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Push notifications received and opened. */
class PushNotificationsTest : ScreenTest() {

    @Test
    fun openedMessageNotificationShowsTheChatOverTalk() {
        logIn("an@example.org")
        val notification = object : OSNotification() {
            override fun getAdditionalData() = JSONObject("""{"type": "new_message", "data": {"conversation_id": 13}}""")
        }
        OneSignalNotificationOpenedHandler().notificationOpened(OSNotificationOpenedResult(notification, null))
        val main = open(MainActivity::class.java, started(MainActivity::class.java))
        assertEquals(13L, started(ChatActivity::class.java).getLongExtra("chat_id", -1))
        assertFalse(main.supportFragmentManager.findFragmentByTag("TALK")!!.isHidden)
    }
}
