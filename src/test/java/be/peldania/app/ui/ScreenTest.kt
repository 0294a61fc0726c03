package be.peldania.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.TestBackend
import be.peldania.app.data.model.User
import be.peldania.app.networking.AccessToken
import be.peldania.app.repository.UserRepository
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.adapters.ChatsAdapter
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import java.time.Duration
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the job tests share: the app's own App under Robolectric, the backend stand-in on loopback, and
 * ways to open the screens as the app starts them and to wait for the backend's answers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {

    protected val backend = TestBackend.backend

    /** Moves the main looper's clock on while the backend answers, until [done] or 10 s. */
    protected fun await(done: () -> Boolean) {
        // The wall clock bounds the wait because idleFor moves only the looper's fake clock.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the fake clock by 50 ms per turn, so delayed posts and timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Gives the backend and network threads real time to answer.
            Thread.sleep(5)
        }
    }

    /** The next activity the app starts, once it is a [cls]. */
    protected fun started(cls: Class<out Activity>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        await {
            // Each call pops the next started activity; starts of other classes are skipped. The
            // last one seen is kept while nothing new is queued.
            intent = app.nextStartedActivity ?: intent
            intent?.component?.className == cls.name
        }
        // Non-null here, because await returns only once the class name matched.
        return intent!!
    }

    /**
     * Controllers in opening order; they are torn down newest first after each test.
     */
    protected val opened = mutableListOf<ActivityController<*>>()

    protected fun <T : AppCompatActivity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Their observers would otherwise stay on the shared database and wake in later tests. */
    @After
    fun closeScreens() = opened.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Fails right at the lookup when the id is not in the activity's layout.
     */
    protected fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    protected fun Activity.click(id: Int) = view<View>(id).performClick()

    /** Taps the chat named [name] once the list [listId] shows it, and opens the chat the app starts. */
    protected fun Activity.openChat(listId: Int, name: String): ChatActivity {
        val chats = view<RecyclerView>(listId)
        val rows = chats.adapter as ChatsAdapter
        // Waits until every row is bound, so a data index is also the row's child index. This
        // holds only while all rows fit on screen.
        await { rows.data.any { it.name == name } && chats.childCount == rows.itemCount }
        chats.getChildAt(rows.data.indexOfFirst { it.name == name }).performClick()
        return open(ChatActivity::class.java, started(ChatActivity::class.java))
    }

    /** The dialog fragment tagged [tag] in [fragments], once the main looper has shown it. */
    protected fun sheet(fragments: FragmentManager, tag: String): DialogFragment {
        // Lets the pending fragment transaction commit first; the cast fails if no fragment has
        // the tag.
        shadowOf(Looper.getMainLooper()).idle()
        return fragments.findFragmentByTag(tag) as DialogFragment
    }

    /** The text of the snackbar shown over the activity, or null. */
    protected fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** HintCase overlays over the activity's window. */
    protected fun hints(activity: Activity) = (activity.window.decorView as ViewGroup).let { root ->
        (0 until root.childCount).count { root.getChildAt(it).javaClass.simpleName == "Overlay" }
    }

    protected fun loggedOut() = Realm.getDefaultInstance().executeTransaction { it.delete(AccessToken::class.java) }

    /** Logs in as [email] with no user of an earlier test stored, as after the app's logout. */
    protected fun logIn(email: String) {
        Realm.getDefaultInstance().executeTransaction { it.delete(User::class.java) }
        // Drops the tribe chosen in an earlier test, so the new user's own tribe is picked.
        Hawk.delete("active_tribe")
        val users = UserRepository()
        var done = false
        // Failures throw, so a backend error fails the test. The code is verified only after it
        // was requested.
        users.requestLoginCode(email, { throw AssertionError(it) }) {
            users.verifyLoginCode(email, backend.loginCode(email), { throw AssertionError(it) }) { done = true }
        }
        // Set only by the verify call's success callback.
        await { done }
    }
}
