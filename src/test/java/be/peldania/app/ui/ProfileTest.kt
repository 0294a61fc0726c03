package be.peldania.app.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import be.peldania.app.R
import be.peldania.app.ui.completeprofile.CompleteProfileActivity
import be.peldania.app.ui.completeprofile.completeProfilePage.CompleteProfileLastFragment
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Own and others' profiles, editing them, completing the profile. */
class ProfileTest : ScreenTest() {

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
