/*
 * Covers the start of the app: the splash screen, onboarding, the required-version check and the
 * main screen's tabs. The first two tests start logged out. The last logs in and follows the
 * splash screen into MainActivity, checking that the walkthrough overlay shows only once and how
 * tab selection and back behave.
 */
package be.peldania.app.ui

import android.content.Intent
import android.os.Looper
import be.peldania.app.R
import be.peldania.app.manager.HawkManager
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.explore.ExploreFragment
import be.peldania.app.ui.onboarding.OnBoardingActivity
import be.peldania.app.ui.splash.SplashActivity
import be.peldania.app.ui.updaterequired.UpdateRequiredActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The start: splash, onboarding, the version check and the main screen. */
class StartTest : ScreenTest() {

    @Test
    fun firstRunOnBoardingLeadsToLogin() {
        // Deleting the stored AccessToken makes the splash screen treat the user as logged out.
        loggedOut()
        open(SplashActivity::class.java)
        val onBoarding = open(OnBoardingActivity::class.java, started(OnBoardingActivity::class.java))
        // Three taps on Next get through onboarding to the login screen, and onboarding finishes.
        repeat(3) { onBoarding.click(R.id.btnOnBoardingNext) }
        started(LoginActivity::class.java)
        assertTrue(onBoarding.isFinishing)
    }

    @Test
    fun outdatedVersionRequiresUpdate() {
        loggedOut()
        // Makes the backend require version 99999. The finally block sets it back to 0, since the
        // backend is shared with the later tests.
        backend.requireAppVersion(99999)
        try {
            open(SplashActivity::class.java)
            val update = open(UpdateRequiredActivity::class.java, started(UpdateRequiredActivity::class.java))
            update.click(R.id.btnUpdate)
            val store = shadowOf(update).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("https://play.google.com/store/apps/details?id=be.peldania.app", store.dataString)
            // Back finishes the update screen instead of letting the user into the app.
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
        // hints counts the walkthrough overlays on the window; exactly one must appear.
        await { hints(main) == 1 }
        assertTrue(HawkManager.sawWalktrough)
        val again = open(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A second MainActivity, after a second of looper time, shows no overlay, because the
        // walkthrough is marked as seen.
        assertEquals(0, hints(again))
        val tabs = main.supportFragmentManager
        assertTrue(tabs.findFragmentByTag("EXPLORE") is ExploreFragment)
        MainActivity.BottomBarItems.values().forEach { main.selectBottomBarItem(it) }
        // Selecting every tab in enum order leaves only the last tab's fragment, so tabs replace
        // one another.
        assertEquals(listOf("INFO"), tabs.fragments.map { it.tag })
        main.onBackPressed()
        // Back from another tab returns to Explore instead of finishing the activity.
        assertEquals(listOf("EXPLORE"), tabs.fragments.map { it.tag })
        assertFalse(main.isFinishing)
    }
}
