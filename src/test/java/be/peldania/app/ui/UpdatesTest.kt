/*
 * Robolectric tests drive the all-updates list, its filter sheet and a post's detail screen, then
 * check what the screens show and, for post 800, what the backend stored. Each test logs in, opens
 * MainActivity and clicks tvSeeAllUpdates, then opens AllUpdatesActivity with the intent that
 * click started; openPost800 goes one step further into PostDetailActivity. Checks on loaded data
 * go through await, which repeats a condition instead of asserting it once.
 */
package be.peldania.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ClappersAdapter
import be.peldania.app.adapters.ReactionAdapter
import be.peldania.app.adapters.UpdatesAdapter
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.allupdates.AllUpdatesActivity
import be.peldania.app.ui.filterbottomsheet.FilterBottomSheetFragment
import be.peldania.app.ui.imagepreview.ImagePreviewActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.postdetail.PostDetailActivity
import be.peldania.app.ui.postdetail.clappersbottomsheet.ClappersBottomSheetFragment
import be.peldania.app.ui.profile.ProfileActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** All updates and their filters, a post's detail. */
class UpdatesTest : ScreenTest() {

    @Test
    fun updatesFilterSheetShowsTheChosenLabelOrTheUnreadOnes() {
        logIn("an@example.org")
        open(MainActivity::class.java).click(R.id.tvSeeAllUpdates)
        val updates = open(AllUpdatesActivity::class.java, started(AllUpdatesActivity::class.java))
        val list = updates.view<RecyclerView>(R.id.rvUpdates).adapter as UpdatesAdapter
        // The unfiltered list holds two items; the filters below tell them apart by id.
        await { list.data.size == 2 }

        // Each call reopens the sheet and sets both the Sport chip and the unread switch, so it
        // replaces the whole previous filter rather than adding to it.
        fun filter(label: Boolean, unread: Boolean) {
            updates.click(R.id.ivFilter)
            val sheet = sheet(updates.supportFragmentManager, FilterBottomSheetFragment::class.java.name).dialog!!
            val sport = sheet.findViewById<ChipGroup>(R.id.cgFilterLabels)!!.getChildAt(0) as Chip
            // Asserting the first chip's text guards that chip 0 is really the Sport label being
            // toggled.
            assertEquals("Sport", sport.text)
            sport.isChecked = label
            sheet.findViewById<SwitchCompat>(R.id.swUnreadOnly)!!.isChecked = unread
            sheet.findViewById<View>(R.id.btnApplyFilter)!!.performClick()
        }
        // Sport alone leaves only 56, unread alone only 55, and neither brings both back, which
        // shows a filter is cleared and not stacked on the last one.
        filter(label = true, unread = false)
        await { list.data.map { it.id } == listOf(56L) }
        filter(label = false, unread = true)
        await { list.data.map { it.id } == listOf(55L) }
        filter(label = false, unread = false)
        await { list.data.size == 2 }
        // A sheet shown over a rotation closes.
        updates.click(R.id.ivFilter)
        // Looking the sheet up here makes the recreate below happen while it is shown.
        sheet(updates.supportFragmentManager, FilterBottomSheetFragment::class.java.name)
        val rotated = opened.last().recreate().get() as AllUpdatesActivity
        // Idling the main looper lets the recreated activity run its pending work before its
        // fragment manager is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(rotated.supportFragmentManager.findFragmentByTag(FilterBottomSheetFragment::class.java.name))
    }

    @Test
    fun postFromAllUpdatesTakesAClapACommentAndAPollAnswerAndOpensItsMedia() {
        val post = openPost800()
        // The one clap is An's, as the stored likes An then Dirk show below; Dirk's clap makes it
        // "2 claps".
        assertEquals("1 clap", post.view<TextView>(R.id.tvClap).text.toString())

        post.click(R.id.ivClap)
        await { post.view<TextView>(R.id.tvClap).text.toString() == "2 claps" }
        post.view<EditText>(R.id.etReactionInput).setText("Curry for me")
        post.click(R.id.ivSend)
        val comments = post.view<RecyclerView>(R.id.rvReactions).adapter as ReactionAdapter
        await { comments.data.map { it.comment } == listOf("Pasta please", "Curry for me") }
        val answers = post.view<RecyclerView>(R.id.rvAnswers)
        // Waits until both poll answers are laid out before the second one is clicked.
        await { answers.childCount == 2 }
        answers.getChildAt(1).performClick()
        post.click(R.id.cvConfirm)
        await { post.view<TextView>(R.id.tvExtraInfo).text == post.getString(R.string.poll_results_will_be_revealed) }
        // Reads item 800 back through RestClientProtected, so the clap, comment and poll answer
        // are checked as stored and not only as shown; answered false, true means only the second
        // answer is marked for this user.
        val stored = RestClientProtected.getTribeFeedItem(4, 800).blockingFirst()
        assertEquals(listOf("An", "Dirk"), stored["likes"].asJsonArray.map { it.asJsonObject["first_name"].asString })
        assertEquals("Curry for me", stored["comments"].asJsonArray.last().asJsonObject["comment"].asString)
        assertEquals(listOf(false, true), stored["poll"].asJsonObject["poll_answers"].asJsonArray.map { it.asJsonObject["answered"].asBoolean })

        post.click(R.id.ivClappers)
        val clappers = sheet(post.supportFragmentManager, ClappersBottomSheetFragment::class.java.name).dialog!!
        val list = clappers.findViewById<RecyclerView>(R.id.rvApplauders)!!
        assertEquals(listOf("An", "Dirk"), (list.adapter as ClappersAdapter).data.map { it.first_name })
        // Row 1 is Dirk, so the profile opened must carry profile_id 21.
        list.getChildAt(1).performClick()
        assertEquals(21L, started(ProfileActivity::class.java).getLongExtra("profile_id", -1))

        post.click(R.id.chAttachment)
        // The attachment chip leaves the app: the shadow's next started intent is an ACTION_VIEW
        // of the seeded PDF on the test backend.
        val attachment = shadowOf(post).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, attachment.action)
        assertEquals(Uri.parse(backend.url + "seed/menu-800.pdf"), attachment.data)

        // The header's pages, restored after a rotation, still open the preview.
        val rotated = opened.last().recreate().get() as PostDetailActivity
        // After recreate the header is clicked on the new activity, not the old one, so the
        // preview must come from restored state.
        rotated.click(R.id.ivHeaderItem)
        val preview = open(ImagePreviewActivity::class.java, started(ImagePreviewActivity::class.java))
        preview.click(R.id.ivDownload)
        // The download button likewise hands off the seeded PNG's URL to another activity.
        assertEquals(Uri.parse(backend.url + "seed/dinner-800.png"), shadowOf(preview).nextStartedActivity.data)
    }

    @Test
    fun emptyCommentShowsTheBackendsMessageAndAddsNothing() {
        val post = openPost800()
        val comments = post.view<RecyclerView>(R.id.rvReactions).adapter as ReactionAdapter
        // Counting before the send lets the check after the snackbar prove no row was added.
        val count = comments.itemCount
        post.click(R.id.ivSend)
        // The snackbar text is the backend's validation message, so this also shows the error body
        // reaches the user.
        await { snackbar(post) == "The comment field is required." }
        assertEquals(count, comments.itemCount)
    }

    /** Dirk's post 800 (with images, an attachment and a poll), opened from all updates as the app does. */
    private fun openPost800(): PostDetailActivity {
        logIn("dirk@example.org")
        open(MainActivity::class.java).click(R.id.tvSeeAllUpdates)
        val updates = open(AllUpdatesActivity::class.java, started(AllUpdatesActivity::class.java))
        val rows = updates.view<RecyclerView>(R.id.rvUpdates)
        val list = rows.adapter as UpdatesAdapter
        // Waits until every adapter item has a row view too, since the click below finds post 800
        // by its adapter index through getChildAt.
        await { list.data.any { it.id == 800L } && rows.childCount == list.itemCount }
        rows.getChildAt(list.data.indexOfFirst { it.id == 800L }).performClick()
        val post = open(PostDetailActivity::class.java, started(PostDetailActivity::class.java))
        // The post text marks the detail as loaded before the caller starts clicking.
        await { post.view<TextView>(R.id.tvPostText).text == "Club dinner" }
        return post
    }
}
