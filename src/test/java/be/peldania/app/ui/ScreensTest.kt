package be.peldania.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.adapters.UpdatesAdapter
import be.peldania.app.data.dao.chatDao
import be.peldania.app.notifications.OneSignalNotificationOpenedHandler
import be.peldania.app.ui.allupdates.AllUpdatesActivity
import be.peldania.app.ui.completeprofile.CompleteProfileActivity
import be.peldania.app.ui.completeprofile.completeProfilePage.CompleteProfileLastFragment
import be.peldania.app.ui.filterbottomsheet.FilterBottomSheetFragment
import be.peldania.app.ui.login.email.LoginEmailFragment
import be.peldania.app.ui.login.notribe.NoTribeFragment
import be.peldania.app.ui.newchat.NewChatActivity
import be.peldania.app.ui.profile.ProfileActivity
import be.peldania.app.ui.sharetochat.ShareToChatActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import org.json.JSONObject
import java.io.File
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R
import be.peldania.app.TestBackend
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
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The screens of the screens issue, each opened from where the app starts it, with the app's own
 * App and the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val backend = TestBackend.backend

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

    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : AppCompatActivity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Their observers would otherwise stay on the shared database and wake in later tests. */
    @After
    fun closeScreens() = opened.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun Activity.click(id: Int) = view<View>(id).performClick()

    /** HintCase overlays over the activity's window. */
    private fun hints(activity: Activity) = (activity.window.decorView as ViewGroup).let { root ->
        (0 until root.childCount).count { root.getChildAt(it).javaClass.simpleName == "Overlay" }
    }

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
        open(SplashActivity::class.java)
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
            open(SplashActivity::class.java)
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
        open(SplashActivity::class.java)
        val main = open(MainActivity::class.java, started(MainActivity::class.java))
        await { hints(main) == 1 }
        assertTrue(HawkManager.sawWalktrough)
        val again = open(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, hints(again))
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
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        val chats = main.view<RecyclerView>(R.id.rvChats)
        val rows = chats.adapter as ChatsAdapter
        await { rows.data.any { it.name == "Team A" } && chats.childCount == rows.itemCount }
        chats.getChildAt(rows.data.indexOfFirst { it.name == "Team A" }).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val messages = chat.view<RecyclerView>(R.id.rvMessages)
        val adapter = messages.adapter as SingleChatAdapter
        await { adapter.data.any { it.text == "Lunch at noon?" } }
        val count = adapter.itemCount

        chat.view<EditText>(R.id.etChatMessage).setText("See you at the BBQ")
        chat.click(R.id.ivSendMessage)
        await { adapter.data.firstOrNull()?.let { it.text == "See you at the BBQ" && it.id != null } == true }
        messages.getChildAt(0).findViewById<View>(R.id.ivSenderDeleteMessage)!!.performClick()
        await { adapter.itemCount == count }

        chat.click(R.id.llChatHeader)
        assertEquals(chat.intent.getLongExtra("chat_id", 0), started(ChatDetailActivity::class.java).getLongExtra("chat_id", -1))
    }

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

    @Test
    fun newChatFromTalkOpensTheChatWithThePickedPerson() {
        logIn("an@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        main.click(R.id.ivCompose)
        val newChat = open(NewChatActivity::class.java, started(NewChatActivity::class.java))
        val people = newChat.view<RecyclerView>(R.id.rvRecipients)
        val rows = people.adapter as MeetPeopleAdapter
        await { rows.data.orEmpty().any { it.first_name == "Chloé" } && people.childCount == rows.itemCount }
        people.getChildAt(rows.data!!.indexOfFirst { it.first_name == "Chloé" }).performClick()
        val chatId = started(ChatActivity::class.java).getLongExtra("chat_id", -1)
        assertEquals(listOf(7L, 9L), Realm.getDefaultInstance().chatDao().where().equalTo("id", chatId).findFirst()!!.profiles.map { it.id }.sorted())
        assertTrue(newChat.isFinishing)
    }

    @Test
    fun imageSharedFromAnotherAppIsSentToThePickedChat() {
        logIn("an@example.org")
        val image = File(RuntimeEnvironment.getApplication().filesDir, "photo.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val share = open(
            ShareToChatActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))
        )
        val groups = share.view<RecyclerView>(R.id.rvGroupChats)
        val rows = groups.adapter as ChatsAdapter
        await { rows.data.any { it.name == "Everyone in Ghent" } && groups.childCount == rows.itemCount }
        groups.getChildAt(rows.data.indexOfFirst { it.name == "Everyone in Ghent" }).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val messages = chat.view<RecyclerView>(R.id.rvMessages).adapter as SingleChatAdapter
        await { messages.data.any { it.type == "attachment" && it.attachment?.mime?.startsWith("image/") == true } }
    }

    @Test
    fun noTribeForAnUnknownEmailAndTryAgainStartsOver() {
        loggedOut()
        val login = open(LoginActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.view<EditText>(R.id.etEmail).setText("nobody@example.org")
        login.click(R.id.btnNext)
        await { login.supportFragmentManager.fragments.any { it is NoTribeFragment && it.isResumed } }
        login.click(R.id.btnTryAgain)
        await { login.supportFragmentManager.fragments.map { it.javaClass } == listOf(LoginEmailFragment::class.java) }
    }

    @Test
    fun updatesFilterSheetShowsTheChosenLabelOrTheUnreadOnes() {
        logIn("an@example.org")
        open(MainActivity::class.java).click(R.id.tvSeeAllUpdates)
        val updates = open(AllUpdatesActivity::class.java, started(AllUpdatesActivity::class.java))
        val list = updates.view<RecyclerView>(R.id.rvUpdates).adapter as UpdatesAdapter
        await { list.data.size == 2 }

        fun filter(label: Boolean, unread: Boolean) {
            updates.click(R.id.ivFilter)
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = (updates.supportFragmentManager.findFragmentByTag(FilterBottomSheetFragment::class.java.name) as DialogFragment).dialog!!
            val sport = sheet.findViewById<ChipGroup>(R.id.cgFilterLabels)!!.getChildAt(0) as Chip
            assertEquals("Sport", sport.text)
            sport.isChecked = label
            sheet.findViewById<SwitchCompat>(R.id.swUnreadOnly)!!.isChecked = unread
            sheet.findViewById<View>(R.id.btnApplyFilter)!!.performClick()
        }
        filter(label = true, unread = false)
        await { list.data.map { it.id } == listOf(56L) }
        filter(label = false, unread = true)
        await { list.data.map { it.id } == listOf(55L) }
        filter(label = false, unread = false)
        await { list.data.size == 2 }
    }

    @Test
    fun profileShareOptionsSendTheContactCard() {
        logIn("an@example.org")
        val profile = open(ProfileActivity::class.java, Intent().putExtra("profile_id", 8L))
        await { profile.view<TextView>(R.id.tvProfileName).text.startsWith("Bert") }
        profile.click(R.id.ivShare)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (profile.supportFragmentManager.findFragmentByTag("share_dialog") as DialogFragment).dialog!!
        sheet.findViewById<View>(R.id.tvShareContact)!!.performClick()
        val send = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/x-vcard", send.type)
    }

    @Test
    fun completeProfileEndsOnItsLastPage() {
        logIn("an@example.org")
        open(MainActivity::class.java).click(R.id.cvQuestionOfTheWeek)
        val complete = open(CompleteProfileActivity::class.java, started(CompleteProfileActivity::class.java))
        val pager = complete.view<ViewPager>(R.id.vpCompleteProfile)
        await { pager.adapter!!.count == 3 }
        repeat(2) { complete.click(R.id.btnNext) }
        await { complete.supportFragmentManager.fragments.any { it is CompleteProfileLastFragment && it.isResumed } }
        complete.click(R.id.btnDone)
        assertTrue(complete.isFinishing)
    }
}
