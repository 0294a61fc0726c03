/*
 * Handles a push that arrives while the app runs. It stores the item from the payload's "data"
 * object through the matching repository and raises one unread flag on the first UnreadDots
 * record. Dispatch on "type" follows the same tags as the opened handler. Each store is posted to
 * the main looper and uses the realm field opened when this object was built. Chat messages also
 * post a NewMessageEvent on the app bus after the flag is set.
 */
package be.peldania.app.notifications

import android.os.Handler
import android.os.Looper
import android.util.Log
import be.peldania.app.App
import be.peldania.app.data.model.UnreadDots
import be.peldania.app.event.NewMessageEvent
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.EventRepository
import be.peldania.app.repository.FeedRepository
import com.onesignal.OSNotification
import io.realm.Realm
import org.json.JSONObject

class OneSignalNotificationReceivedHandler {

    private val mChatRepository = ChatRepository()
    /**
     * A Realm instance can only be used on the thread that opened it. The posted blocks below use
     * this one on the main thread.
     */
    val realm = Realm.getDefaultInstance()

    /**
     * A payload whose "type" is missing or not an object field throws and is dropped; the
     * exception is printed.
     */
    fun notificationReceived(notification: OSNotification?) {
        if (notification == null) return
        Log.w("NOTIFICATION", notification.additionalData.toString())
        try {
            val additionalData = notification.additionalData
            val type = additionalData?.getString("type")
            if (type == NotificationTypes.MESSAGE.tag) {
                onNewChatMessage(additionalData?.getJSONObject("data"))
            } else if (type == NotificationTypes.FEED.tag) {
                onNewFeedItem(additionalData?.getJSONObject("data"))
            } else if (type == NotificationTypes.EVENT.tag) {
                onNewEvent(additionalData?.getJSONObject("data"))
            }
        } catch (e: Exception) {
            // Unknown types fall through silently. Parsing errors are printed and the notification
            // is dropped.
            e.printStackTrace()
        }
    }

    private fun onNewEvent(jsonObject: JSONObject?) {
        android.os.Handler(Looper.getMainLooper()).post {
            EventRepository.addEventFromJson(jsonObject)
            realm.executeTransaction {
                // If no UnreadDots row exists yet, findFirst returns null and the flag is skipped
                // without error.
                realm.where(UnreadDots::class.java).findFirst()?.let {
                    it.unreadEvent = true
                }
            }
        }
    }

    private fun onNewFeedItem(jsonObject: JSONObject?) {
        android.os.Handler(Looper.getMainLooper()).post {
            FeedRepository.addFeedItemFromJson(jsonObject)
            realm.executeTransaction {
                realm.where(UnreadDots::class.java).findFirst()?.let {
                    it.unreadUpdate = true
                }
            }
        }
    }

    private fun onNewChatMessage(jsonObject: JSONObject?) {
        android.os.Handler(Looper.getMainLooper()).post {
            mChatRepository.addMessageFromJson(jsonObject)
            realm.executeTransaction {
                realm.where(UnreadDots::class.java).findFirst()?.let {
                    it.unreadMessage = true
                }
            }
            // Posted after the transaction commits, so any listener that reads UnreadDots already
            // sees unreadMessage set to true.
            App.mBus.post(NewMessageEvent())
        }
    }
}
