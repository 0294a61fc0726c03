/*
 * Exercises ProfileActivity and the screens it leads to: sharing a contact card,
 * CompleteProfileActivity's pager and answers, editing the own bio, totem and picture, calling and
 * messaging another member, the countdown before access, and the how-to steps. Most tests log in,
 * open a profile through a profile_id extra and wait for its name before acting. Stored changes
 * are read back from the backend through RestClientProtected. The helpers tap a sheet row, find a
 * dialog's text field and write a PNG to pick.
 */
package be.peldania.app.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.completeprofile.CompleteProfileActivity
import be.peldania.app.ui.completeprofile.completeProfilePage.CompleteProfileLastFragment
import be.peldania.app.ui.countdown.CountdownActivity
import be.peldania.app.ui.createtotem.CreateTotemActivity
import be.peldania.app.ui.howtocompleteprofile.HowToCompleteProfileActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.profile.ImageOptionsBottomSheet.ImageOptions
import be.peldania.app.ui.profile.ProfileActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.super_rabbit.wheel_picker.WheelPicker
import io.reactivex.plugins.RxJavaPlugins
import io.realm.Realm
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Own and others' profiles, editing them, completing the profile. */
class ProfileTest : ScreenTest() {

    @Test
    fun profileShareOptionsSendTheContactCard() {
        logIn("an@example.org")
        // profile_id is passed as a Long extra. The name check makes sure that profile has loaded
        // before Share is tapped.
        val profile = open(ProfileActivity::class.java, Intent().putExtra("profile_id", 8L))
        await { profile.view<TextView>(R.id.tvProfileName).text.startsWith("Bert") }
        profile.click(R.id.ivShare)
        // The share options are views inside the dialog of the sheet tagged "share_dialog".
        val sheet = sheet(profile.supportFragmentManager, "share_dialog").dialog!!
        sheet.findViewById<View>(R.id.tvShareContact)!!.performClick()
        val send = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        // The contact card is sent with ACTION_SEND as text/x-vcard.
        assertEquals("text/x-vcard", send.type)
    }

    @Test
    fun completeProfileEndsOnItsLastPage() {
        logIn("an@example.org")
        open(MainActivity::class.java).click(R.id.cvQuestionOfTheWeek)
        val complete = open(CompleteProfileActivity::class.java, started(CompleteProfileActivity::class.java))
        val pager = complete.view<ViewPager>(R.id.vpCompleteProfile)
        // Three pages means two Next taps reach the last one.
        await { pager.adapter!!.count == 3 }
        // The page in the middle shows fully, the next one faded.
        await { (0 until pager.childCount).map { pager.getChildAt(it).alpha }.sorted() == listOf(0.5f, 1f) }
        repeat(2) { complete.click(R.id.btnNext) }
        await { complete.supportFragmentManager.fragments.any { it is CompleteProfileLastFragment && it.isResumed } }
        complete.click(R.id.btnDone)
        // Done on the last page finishes the activity.
        assertTrue(complete.isFinishing)
    }

    @Test
    fun ownProfileEditsBioTotemAndPicture() {
        logIn("fien.mertens@example.org")
        val profile = open(ProfileActivity::class.java, Intent().putExtra("profile_id", 910L))
        await { profile.view<TextView>(R.id.tvProfileName).text == "Fien Mertens" }

        profile.click(R.id.tvBio)
        // The bio editor is an appcompat AlertDialog, and input searches its views for the first
        // EditText.
        val bio = ShadowDialog.getLatestDialog() as AlertDialog
        input(bio).setText("Sails a dinghy")
        bio.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { profile.view<TextView>(R.id.tvBio).text == "Sails a dinghy" }

        profile.click(R.id.tvProfileTotem)
        // The profile stays paused while the totem screen is in front. The handle returned by
        // pause() is resumed later to come back to it.
        val profileScreen = opened.last().pause()
        val totem = open(CreateTotemActivity::class.java, started(CreateTotemActivity::class.java))
        val adjectives = totem.view<WheelPicker>(R.id.wpTotemAdjective)
        // The adjective wheel starts on the current totem's adjective.
        await { adjectives.currentItem == "Bold" }
        adjectives.smoothScrollTo(2)
        // After the adjective wheel scrolls to index 2, the animal wheel must read "Seal". The
        // saved name checked below is "Swift Seal".
        await { totem.view<WheelPicker>(R.id.wpTotemAnimal).currentItem == "Seal" }
        totem.click(R.id.ivSave)
        await { totem.isFinishing }
        // The saved totem shows at once on the return.
        profileScreen.resume()
        // The resume alone must update the totem text, without reopening the profile.
        await { profile.view<TextView>(R.id.tvProfileTotem).text.toString() == "Swift Seal" }

        profile.click(R.id.ivProfileImage)
        // The row is picked by CHOOSE_PICTURE's ordinal, so the sheet's rows must follow the
        // enum's order.
        chooseFromSheet(profile, "dialog", ImageOptions.CHOOSE_PICTURE.ordinal)
        val picker = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picker's result is a file URI to a real PNG, which the screen then sends.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png())))
        // The upload counts as done once the backend reports a custom image.
        await { RestClientProtected.getOwnTribeProfile(900).blockingFirst()["has_custom_image"].asBoolean }

        val stored = RestClientProtected.getOwnTribeProfile(900).blockingFirst()
        // Both edits are read back as stored on the backend: the bio and the totem name.
        assertEquals(listOf("Sails a dinghy", "Swift Seal"), listOf("bio", "totem_name").map { stored[it].asString })
    }

    @Test
    fun anotherProfileCallsAndOpensAChatWithThem() {
        logIn("fien.mertens@example.org")
        val profile = open(ProfileActivity::class.java, Intent().putExtra("profile_id", 911L))
        await { profile.view<TextView>(R.id.tvProfileName).text == "Gust Willems" }
        // The settings button is hidden on another member's profile.
        assertEquals(View.GONE, profile.view<View>(R.id.btnSettings).visibility)
        // Gust has no picture: a tap on his initials opens no preview, nor the own-picture sheet.
        profile.click(R.id.ivProfileImage)
        assertNull(shadowOf(profile).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        // Even after pending work has been idled, the tap has started nothing and added no sheet
        // tagged "dialog".
        assertNull(profile.supportFragmentManager.findFragmentByTag("dialog"))

        profile.click(R.id.btnCall)
        val dial = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries a tel: URI with the number in international form.
        assertEquals("tel:+32470900911", dial.data.toString())

        profile.click(R.id.btnMessage)
        val chatId = started(ChatActivity::class.java).getLongExtra("chat_id", -1)
        val chat = RestClientProtected.getChatDetails(900, chatId).blockingFirst()
        // The chat's member ids, sorted, must be exactly the own profile and the visited one.
        assertEquals(listOf(910L, 911L), chat["profiles"].asJsonArray.map { it.asJsonObject["id"].asLong }.sorted())
    }

    @Test
    fun aProfileThatCantBeVisitedLeavesNoUnhandledError() {
        val unhandled = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver go to this plugin handler. Collecting them lets the
        // test require that there were none.
        RxJavaPlugins.setErrorHandler { unhandled += it }
        try {
            logIn("fien.mertens@example.org")
            open(ProfileActivity::class.java, Intent().putExtra("profile_id", 99999L))
            // The visit fails at once; wait for its answer to reach the main thread.
            Thread.sleep(1500)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // The handler is reset in finally, so a failure does not leave it set for later tests.
            RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    @Test
    fun countdownBeforeAccessThenHowToCompleteTheProfile() {
        logIn("hanne@example.org")
        open(MainActivity::class.java)
        // For this login, opening MainActivity starts CountdownActivity.
        val countdown = open(CountdownActivity::class.java, started(CountdownActivity::class.java))
        await { countdown.view<TextView>(R.id.tvDaysToGo).text == "3" }
        // The arc shows the days since the profile was made against those plus the 3 to go.
        val hanne = Realm.getDefaultInstance().where(Profile::class.java).equalTo("id", 912L).findFirst()!!
        // Whole days since created_at: current seconds minus creation seconds, divided by 86400
        // and truncated. With 5 days elapsed the expected share is 5 / (3 + 5) = 0.625.
        val days = ((System.currentTimeMillis() / 1000 - hanne.created_at) / 86400).toFloat()
        // The tolerance of 0.0001 absorbs float rounding in the ratio.
        assertEquals(days / (3 + days), hanne.getCountdownPercentage(), 0.0001f)
        assertEquals("Hi Hanne!", countdown.view<TextView>(R.id.tvTitle).text.toString())
        countdown.click(R.id.btnToApp)
        assertTrue(countdown.isFinishing)

        val profile = open(ProfileActivity::class.java, Intent().putExtra("profile_id", 912L))
        await { profile.view<TextView>(R.id.tvProfileName).text == "Hanne Jacobs" }
        profile.click(R.id.ivInfo)
        val howTo = open(HowToCompleteProfileActivity::class.java, started(HowToCompleteProfileActivity::class.java))
        // No picture and no totem yet, but a bio: steps 1 and 3 stay open, step 2 shows done.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(R.id.ivPencil1, R.id.ivPencil2, R.id.ivPencil3).map { howTo.view<View>(it).visibility })
        // Tapping step 3 starts the totem screen.
        howTo.click(R.id.tvStep3)
        started(CreateTotemActivity::class.java)
    }

    @Test
    fun completeProfileKeepsAPickedAnswerAndDropsAnEmptyNewOne() {
        logIn("fien.mertens@example.org")
        val profile = open(ProfileActivity::class.java, Intent().putExtra("profile_id", 910L))
        await { profile.view<View>(R.id.btnComplete).visibility == View.VISIBLE }
        profile.click(R.id.btnComplete)
        val complete = open(CompleteProfileActivity::class.java, started(CompleteProfileActivity::class.java))
        val answers = complete.findViewById<RecyclerView>(R.id.rvAnswers)
        // The question shows two answer rows before anything is added.
        await { answers.childCount == 2 }

        complete.findViewById<View>(R.id.tvNewAnswer).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The new-answer dialog opens with an empty field and is confirmed empty, which must add
        // no answer and show no snackbar.
        assertEquals("", dialog.inputEditText!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // The second row is tapped after the empty confirm, so the rows must still be the original
        // two.
        answers.getChildAt(1).findViewById<View>(R.id.chAnswer).performClick()  // "Dinghy"
        // Exactly one answer is stored: the picked one. The empty new answer was not stored.
        await { RestClientProtected.getOwnTribeProfile(900).blockingFirst()["answers"].asJsonArray.size() == 1 }
        assertNull(snackbar(complete))

        val question = RestClientProtected.getQuestions(900).blockingFirst()[0].asJsonObject
        // The first question keeps its two answers, and only the tapped one is selected.
        assertEquals(listOf("Catamaran" to false, "Dinghy" to true),
            question["answers"].asJsonArray.map { it.asJsonObject.let { a -> a["answer"].asString to a["selected"].asBoolean } })
    }

    /** Taps row [row] of the option list in the bottom sheet tagged [tag]. */
    private fun chooseFromSheet(activity: ProfileActivity, tag: String, row: Int) {
        val sheet = sheet(activity.supportFragmentManager, tag).dialog!!
        val list = sheet.findViewById<RecyclerView>(R.id.list)!!
        // The list must have more rows than row, so getChildAt(row) returns a view.
        await { list.childCount > row }
        list.getChildAt(row).performClick()
    }

    /** The text field a dialog shows. */
    private fun input(dialog: Dialog): EditText {
        // A depth-first search that returns the first EditText found, or null when there is none.
        // The !! below then throws.
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    /** A small PNG in the app's files, as a picker would hand it over. */
    private fun png() = File(RuntimeEnvironment.getApplication().filesDir, "me.png").apply {
        // Writes a 40x30 RGB PNG, overwriting the same file on every call.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", this)
    }
}
