/*
 * Opens the matching screen when the user taps a push notification. It reads the payload's "type",
 * matches it against the NotificationTypes tags, and passes the "data" object to one of three
 * openers. Each opener reads one id and starts MainActivity with that id and the enum value as
 * extras. A failure while parsing is logged to Crashlytics with the raw payload and is not
 * rethrown.
 */
package be.peldania.app.notifications

import android.content.Intent
import be.peldania.app.App
import be.peldania.app.ui.main.MainActivity
import com.crashlytics.android.Crashlytics
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import org.json.JSONObject

class OneSignalNotificationOpenedHandler : OneSignal.OSNotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        try {
            val additionalData = result?.notification?.additionalData
            val type = additionalData?.getString("type")
            // A null or unknown type matches no branch, so the tap does nothing. A missing "type"
            // or "data" key throws, and the catch below handles it.
            if (type == NotificationTypes.MESSAGE.tag) {
                openChatMessage(additionalData?.getJSONObject("data"))
            } else if (type == NotificationTypes.FEED.tag) {
                openFeedItem(additionalData?.getJSONObject("data"))
            } else if (type == NotificationTypes.EVENT.tag) {
                openEvent(additionalData?.getJSONObject("data"))
            }
        } catch (e: Exception) {
            Crashlytics.log(result?.notification?.additionalData?.toString())
        }
    }

    private fun openEvent(jsonObject: JSONObject?) {
        val id = jsonObject?.getLong("id")
        var intent = Intent(App.mContext, MainActivity::class.java)
        // The enum travels as a Serializable extra, so the receiving side must read it back as
        // NotificationTypes.
        intent.putExtra("notification_type", NotificationTypes.EVENT)
        intent.putExtra("event_id", id)
        // NEW_TASK lets the start run from a context that is not an activity. CLEAR_TASK clears
        // the existing task first, so the notification opens a fresh stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        App.mContext.startActivity(intent)
    }

    private fun openFeedItem(jsonObject: JSONObject?) {
        val id = jsonObject?.getLong("id")
        var intent = Intent(App.mContext, MainActivity::class.java)
        intent.putExtra("notification_type", NotificationTypes.FEED)
        intent.putExtra("postId", id)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        App.mContext.startActivity(intent)
    }

    private fun openChatMessage(jsonObject: JSONObject?) {
        // Chat payloads key their id as "conversation_id", and it is forwarded as "chat_id".
        val id = jsonObject?.getLong("conversation_id")
        var intent = Intent(App.mContext, MainActivity::class.java)
        intent.putExtra("notification_type", NotificationTypes.MESSAGE)
        intent.putExtra("chat_id", id)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        App.mContext.startActivity(intent)
    }
}
