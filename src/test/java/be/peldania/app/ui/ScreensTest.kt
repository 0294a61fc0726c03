package be.peldania.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.adapters.SingleChatAdapter
import be.peldania.app.manager.HawkManager
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.chatdetail.ChatDetailActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.explore.ExploreFragment
import be.peldania.app.networking.AccessToken
import be.peldania.app.repository.UserRepository
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.onboarding.OnBoardingActivity
import be.peldania.app.ui.splash.SplashActivity
import be.peldania.app.ui.updaterequired.UpdateRequiredActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.Backend
import java.time.Duration

/**
 * The screens of the screens issue, each opened from where the app starts it, with the app's own
 * App and the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    companion object {
        val backend: Backend = Backend().start(0).also { System.setProperty("api.host", it.url) }
    }

    /** Moves the main looper's clock on while the backend answers, until [done] or 10 s. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** The next activity the app starts, once it is a [cls]. */
    private fun started(cls: Class<out Activity>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        await {
            intent = app.nextStartedActivity ?: intent
            intent?.component?.className == cls.name
        }
        return intent!!
    }

    private fun <T : AppCompatActivity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun Activity.click(id: Int) = view<View>(id).performClick()

    private fun loggedOut() = Realm.getDefaultInstance().executeTransaction { it.delete(AccessToken::class.java) }

    private fun logIn(email: String) {
        val users = UserRepository()
        var done = false
        users.requestLoginCode(email, { throw AssertionError(it) }) {
            users.verifyLoginCode(email, backend.loginCode(email), { throw AssertionError(it) }) { done = true }
        }
        await { done }
    }

    @Test
    fun firstRunOnBoardingLeadsToLogin() {
        loggedOut()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val onBoarding = open(OnBoardingActivity::class.java, started(OnBoardingActivity::class.java))
        repeat(3) { onBoarding.click(R.id.btnOnBoardingNext) }
        started(LoginActivity::class.java)
        assertTrue(onBoarding.isFinishing)
    }

    @Test
    fun outdatedVersionRequiresUpdate() {
        loggedOut()
        backend.requireAppVersion(99999)
        try {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            val update = open(UpdateRequiredActivity::class.java, started(UpdateRequiredActivity::class.java))
            update.click(R.id.btnUpdate)
            val store = shadowOf(update).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("https://play.google.com/store/apps/details?id=be.peldania.app", store.dataString)
            update.onBackPressed()
            assertTrue(update.isFinishing)
        } finally {
            backend.requireAppVersion(0)
        }
    }

    @Test
    fun mainShowsTheTabsAndTheWalkthroughOnce() {
        logIn("an@example.org")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = open(MainActivity::class.java, started(MainActivity::class.java))
        await { HawkManager.sawWalktrough }
        val tabs = main.supportFragmentManager
        assertTrue(tabs.findFragmentByTag("EXPLORE") is ExploreFragment)
        MainActivity.BottomBarItems.values().forEach { main.selectBottomBarItem(it) }
        assertEquals(5, tabs.fragments.size)
        assertEquals(listOf(true, true, true, true, false), tabs.fragments.map { it.isHidden })
        main.onBackPressed()
        assertTrue(tabs.findFragmentByTag("INFO")!!.isHidden)
        assertFalse(main.isFinishing)
    }

    @Test
    fun chatFromTalkSendsDeletesAndOpensItsDetail() {
        logIn("an@example.org")
        val main = open(MainActivity::class.java, Intent())
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        val chats = main.view<RecyclerView>(R.id.rvChats)
        val rows = chats.adapter as ChatsAdapter
        await { rows.data.any { it.name == "Team A" } && chats.childCount == rows.itemCount }
        chats.getChildAt(rows.data.indexOfFirst { it.name == "Team A" }).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val messages = chat.view<RecyclerView>(R.id.rvMessages)
        await { messages.adapter!!.itemCount == 1 }

        chat.view<EditText>(R.id.etChatMessage).setText("See you at the BBQ")
        chat.click(R.id.ivSendMessage)
        val adapter = messages.adapter as SingleChatAdapter
        await { adapter.data.firstOrNull()?.let { it.text == "See you at the BBQ" && it.id != null } == true }
        messages.measure(0, 0)
        messages.layout(0, 0, 1000, 2000)
        messages.getChildAt(0).findViewById<View>(R.id.ivSenderDeleteMessage)!!.performClick()
        await { adapter.itemCount == 1 }

        chat.click(R.id.llChatHeader)
        assertEquals(chat.intent.getLongExtra("chat_id", 0), started(ChatDetailActivity::class.java).getLongExtra("chat_id", -1))
    }
}
