/*
 * Connects a Pusher client and keeps realtime channels for the active tribe. configure reads the
 * tribe and profile ids from Hawk, builds connection options with a bearer header, connects, and
 * subscribes to the profile channel. That channel's "progress" events store the profile in Realm
 * and show a popup. configure has to run first: until then pusher is null and the other calls do
 * nothing. Conversation channel "inserted" events pass each message to ChatRepository on the main
 * thread.
 */
package be.peldania.app.manager

import android.os.Handler
import android.os.Looper
import android.util.Log
import be.peldania.app.App
import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.customViewWithTribeArrow
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.repository.ChatRepository
import com.orhanobut.hawk.Hawk
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import io.realm.Realm
import org.json.JSONArray

class PusherManager {
    private var pusher: Pusher? = null
    private val mChatRepository = ChatRepository()
    val realm : Realm = Realm.getDefaultInstance()

    companion object

    fun configure() {
        // A missing id falls back to -1, giving channel names such as
        // "private-tribes.-1.profiles.-1".
        val activeTribeId: Long = Hawk.get<Long>("active_tribe", -1)
        val currentProfileId: Long = Hawk.get<Long>("current_profile", -1)

        val options = PusherOptions()
        // Settings (system properties) that point the connection elsewhere, by default production's.
        options.setHost(System.getProperty("pusher.host", "app.example"))
        // Kotlin's toBoolean is true only for "true" in any letter case, so any other value turns
        // encryption off.
        options.setEncrypted(System.getProperty("pusher.tls", "true").toBoolean())
        // One property sets both the plain and the secure websocket port.
        options.setWsPort(Integer.getInteger("pusher.port", 443))
        options.setWssPort(Integer.getInteger("pusher.port", 443))
        options.setAuthorizer(HttpAuthorizer(System.getProperty("pusher.auth.url", "https://app.example/api/broadcast/auth")))
        // This cast cannot fail because an HttpAuthorizer was set on the line above.
        val authorizer = options.authorizer as HttpAuthorizer
        // The token is read once here, so the header keeps whatever token was current when
        // configure ran.
        authorizer.setHeaders(mapOf("authorization" to "Bearer " + RestClientProtected.accessToken?.access_token))
        Log.d("PUSHER", options.toString())
        pusher = Pusher(System.getProperty("pusher.key", "YOUR_PUSHER_APP_KEY"), options)

        // With ConnectionState.ALL, every state change reaches this listener, and it only logs
        // them.
        pusher?.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange?) {
                Log.d("PUSHER", "Connected: " + change?.currentState?.name)
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
                Log.d("PUSHER", "failed to connect: $message")
            }
        }, ConnectionState.ALL)


        // With tribe 3 and profile 7, this gives "private-tribes.3.profiles.7".
        val channelName = "private-tribes." + activeTribeId + ".profiles." + currentProfileId

        // The listener passed on subscribe gets only the subscription's outcome; the "progress"
        // event is bound once, on the returned channel.
        val channel = pusher?.subscribePrivate(channelName, handleProfileCompletion())
        channel?.bind("progress", handleProfileCompletion())
    }

    /**
     * Each call rebuilds the channel name from the current active_tribe and subscribes afresh.
     */
    fun subscribeToConversationChannel(conversationId: Long) {
        val activeTribeId: Long = Hawk.get<Long>("active_tribe", -1)

        val channelName = "private-tribes." + activeTribeId + ".conversations." + conversationId + ".messages"

        try {
            // Unsubscribing first means a repeat call for the same conversation starts a new
            // subscription; any exception here is ignored so subscribing still goes ahead.
            pusher?.unsubscribe(channelName)
        } catch (e: Exception) {

        }
        var channel = pusher?.subscribePrivate(channelName, handleConversation())
        channel?.bind("inserted", handleConversation())
    }

    /**
     * Stopping updates works only while active_tribe still holds the value used when subscribing,
     * since the name is rebuilt from it.
     */
    fun unSubscribeToConversationChannel(conversationId: Long) {
        val activeTribeId: Long = Hawk.get<Long>("active_tribe", -1)

        val channelName = "private-tribes." + activeTribeId + ".conversations." + conversationId + ".messages"

        pusher?.unsubscribe(channelName)
    }

    private fun handleProfileCompletion(): PrivateChannelEventListener {
        return object: PrivateChannelEventListener {
            override fun onEvent(channelName: String?, eventName: String?, data: String?) {
                // The payload is a JSON array, and only its first element is used.
                val jsonArray = JSONArray(data)
                val profileObject = jsonArray.getJSONObject(0)

                // Opens a Realm instance on the Pusher callback thread, separate from the realm
                // field, and closes it once the profile is stored.
                val realm = Realm.getDefaultInstance()
                val dao = realm.profileDao()

                // getString returns a nested object as JSON text, which is the form
                // createOrUpdateObjectFromJson takes.
                val profJsonString: String = profileObject.getString("profile")
                dao.createOrUpdateObjectFromJson(Profile::class.java, profJsonString)
                realm.close()

                // When no activity is current, the profile is still stored but no popup is shown.
                App.currentActivity()?.apply {
                    runOnUiThread {
                        var title = profileObject.getString("title")
                        var subtitle = profileObject.getString("subtitle")
                        var message = profileObject.getString("message")
                        // Progress comes as text and is parsed to a Float, so "0.75" becomes
                        // 0.75f.
                        var progress = profileObject.getJSONObject("profile").getString("progress")
                        customViewWithTribeArrow(title, subtitle, message, progress.toFloat()).show()
                    }
                }

            }

            /**
             * A failed authorization is only logged, and the channel stays unsubscribed.
             */
            override fun onAuthenticationFailure(channelName: String?, e: java.lang.Exception?) {
                Log.d("PUSHER", "private channel connection failed: " + e?.message)
                e?.printStackTrace()
            }

            override fun onSubscriptionSucceeded(channelName: String?) {
                Log.d("PUSHER", "private channel connected: $channelName")
            }
        }
    }

    private fun handleConversation(): PrivateChannelEventListener {
        return object: PrivateChannelEventListener {
            override fun onEvent(channelName: String?, eventName: String?, data: String?) {
                val jsonArray = JSONArray(data)
                // Each element of the array is one message; an empty array does nothing.
                val size = jsonArray.length()

                if (size > 0) {
                    for (i in 0 until size) {
                        val jsonObj = jsonArray.getJSONObject(i)

                        // Each message is posted to the main looper on its own, in array order, so
                        // ChatRepository runs on the main thread instead of the Pusher callback
                        // thread.
                        Handler(Looper.getMainLooper()).post {
                            mChatRepository.addMessageFromJson(jsonObj)
                        }

                    }
                }


            }

            /**
             * As on the profile channel, failures are only logged.
             */
            override fun onAuthenticationFailure(channelName: String?, e: java.lang.Exception?) {
                Log.d("PUSHER", "private channel connection failed: " + e?.message)
                e?.printStackTrace()
            }

            override fun onSubscriptionSucceeded(channelName: String?) {
                Log.d("PUSHER", "private channel connected: $channelName")
            }
        }

    }
}
