/*
 * Checks the settings screen against the backend. It covers profile rows filled from the logged-in
 * user, the terms, support mail and notification-settings actions, and logging out. The first test
 * turns one notification switch off, saves, and reads the device record back through
 * RestClientProtected. The second logs out, checks that no token remains, and logs in as another
 * user. That user's tribe switcher must list only their own tribe.
 */
package be.peldania.app.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ExploreTribesAdapter
import be.peldania.app.customviews.LabeledSwitch
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.notificationsettings.NotificationSettingsActivity
import be.peldania.app.ui.settings.SettingsActivity
import be.peldania.app.ui.settings.customviews.ProfileDataRow
import be.peldania.app.ui.splash.SplashActivity
import be.peldania.app.ui.terms.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The settings: profile rows, notification settings, terms, support mail, log out. */
class SettingsTest : ScreenTest() {

    @Test
    fun rowsTermsSupportMailAndNotificationSwitchesSaved() {
        logIn("eva@example.org")
        val settings = open(SettingsActivity::class.java)
        // Waits until the profile has loaded, then reads all five other rows in one go.
        await { settings.view<ProfileDataRow>(R.id.edrFunction).getValueText() == "Conductor" }
        assertEquals(listOf("Eva", "Claes", "Sings bass", "eva@example.org", "+32470999888"),
            listOf(R.id.edrFirstName, R.id.edrLastName, R.id.edrBio, R.id.edrEmail, R.id.edrPhone).map { settings.view<ProfileDataRow>(it).getValueText() })

        settings.click(R.id.pabTerms)
        started(TermsActivity::class.java)
        settings.click(R.id.pabSupportMail)
        // The mail action is started through a chooser, whose intent carries the real mail intent
        // in EXTRA_INTENT.
        val mail = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals("choir@example.org", mail.data!!.schemeSpecificPart)

        settings.click(R.id.pabNotifications)
        val notifications = open(NotificationSettingsActivity::class.java, started(NotificationSettingsActivity::class.java))
        // Save only gets its click listener once the screen has loaded the settings; a click
        // before that would do nothing.
        await { shadowOf(notifications.view<View>(R.id.ivSave)).onClickListener != null }
        notifications.view<LabeledSwitch>(R.id.lsPersonalMessage).switchIsChecked = false
        notifications.click(R.id.ivSave)
        await { notifications.isFinishing }
        val device = RestClientProtected.getDevice(5, "-").blockingFirst()
        // Personal messages must now be off while events stay on, so only the changed switch was
        // saved.
        assertEquals(listOf(false, true), listOf("new_message", "new_event").map { device[it].asBoolean })
    }

    @Test
    fun logOutRestartsTheAppWithoutTheTokenOrTheLastUsersData() {
        logIn("eva@example.org")
        open(SettingsActivity::class.java).click(R.id.pabLogout)
        // Logging out restarts the app at the splash screen.
        started(SplashActivity::class.java)
        assertFalse(RestClientProtected.isLoggedIn())

        logIn("dirk@example.org")
        val main = open(MainActivity::class.java)
        main.click(R.id.ivTribeIcon)
        val tribes = main.view<RecyclerView>(R.id.rvSwitchTribes)
        // After a new login the tribe switcher lists a single tribe, so nothing from the previous
        // user's tribes remains.
        await { (tribes.adapter as ExploreTribesAdapter).data?.map { it.name } == listOf("Peldania Runners") }
    }
}
