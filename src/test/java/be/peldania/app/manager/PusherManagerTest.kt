/*
 * Checks that PusherManager writes pushed events into Realm. The test logs in as Chloé, configures
 * the manager and subscribes to chat 13, then posts a message as An over plain HTTP and runs the
 * main looper until the message row appears. Next it answers a question through the REST client
 * and waits for profile 9's progress to rise. A change listener on all profiles counts the writes,
 * which shows the push was applied once.
 */
package be.peldania.app.manager

import android.os.Looper
import be.peldania.app.TestBackend
import be.peldania.app.TestBackend.awaitMain
import be.peldania.app.data.model.ChatMessage
import be.peldania.app.data.model.Profile
import be.peldania.app.networking.RestClientProtected
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * PusherManager against the stand-in's Pusher server, logged in as Chloé (profile 9) of tribe 3.
 */
@RunWith(RobolectricTestRunner::class)
class PusherManagerTest {

    /**
     * Each read returns Realm.getDefaultInstance() afresh.
     */
    private val realm get() = Realm.getDefaultInstance()

    @Test
    fun messagesOfAChatAndTheProfilesProgressArriveOverPusher() {
        TestBackend.logIn("chloe@example.org", 3L)
        // Marks profile 9 as the current profile for the code under test.
        Hawk.put("current_profile", 9L)
        val pusher = PusherManager().apply { configure() }
        pusher.subscribeToConversationChannel(13)
        // Gives the subscription time to finish before the post, so the message event is not sent
        // before anyone listens.
        Thread.sleep(1500)

        // An, another profile of chat 13, posts through the backend.
        val post = URL(TestBackend.backend.url + "api/tribes/3/conversations/13/messages").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("Authorization", "Bearer " + TestBackend.backend.tokenFor("an@example.org"))
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // A form-encoded body with the message's external id, type and text.
        post.outputStream.use { it.write("external_id=an-1&type=text&text=Hello".toByteArray()) }
        // Stops at once if the backend refused the post, rather than waiting out the timeout.
        check(post.responseCode in 200..299)
        awaitMain { realm.where(ChatMessage::class.java).equalTo("text", "Hello").findFirst() != null }

        // Answering a question raises Chloé's completion, which the server pushes on her profile channel.
        val before = realm.where(Profile::class.java).equalTo("id", 9L).findFirst()?.progress ?: 0f
        var writes = 0
        // Realm delivers the change notifications on the main looper, so the count only grows
        // while awaitMain or idle runs it.
        realm.where(Profile::class.java).findAll().addChangeListener { writes++ }
        RestClientProtected.postAnswerToQuestion(3, 2, 12).blockingFirst()
        awaitMain { (realm.where(Profile::class.java).equalTo("id", 9L).findFirst()?.progress ?: 0f) > before }
        assertTrue(realm.where(Profile::class.java).equalTo("id", 9L).findFirst()!!.progress > before)
        // Each event is handled once: the profile is written once.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one profile write means the progress event was handled once.
        assertEquals(1, writes)
    }
}
