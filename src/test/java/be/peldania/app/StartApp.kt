package be.peldania.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import be.peldania.app.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (`mvn test -Dtest=StartApp`, see the README), doing the host's part that Android
 * does on a device: the backend stand-in runs on loopback with its seed data and the app's settings
 * point at it (TestBackend), Robolectric creates App and launches the launcher SplashActivity, the main
 * looper moves on through the splash, each activity the app starts is launched in turn, and the screen
 * shown is printed with its visible texts. Its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The first use of TestBackend starts the server and runs its init, which sets the app
        // context and Hawk.
        println("Backend stand-in at ${TestBackend.backend.url}")
        // setup runs create, start and resume.
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 40 rounds give 1 s of real sleep and 4 s of looper time in all.
        repeat(40) {
            // Real time lets network threads deliver their answers before the looper runs.
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // One started activity is taken per round. The last one launched is the screen
            // reported.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, intent).setup().get()
            }
        }
        println("Screen shown: ${activity.javaClass.simpleName}")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun visibleTexts(view: View): List<String> = when {
        // An invisible or gone view hides its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        // Blank texts are skipped; EditText is a TextView, so typed text is listed too.
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
