/*
 * Drives the Explore tab of MainActivity end to end under Robolectric. The first test logs in,
 * opens the activity and waits for the tab's lists to hold the backend's data. It then goes
 * through the question card, the state sheet, the feedback sheet, the see-all links and the tribe
 * switch, in that order, on the same activity until the switch opens a new MainActivity. tab and
 * list find views by fragment tag and id, and feedbackSheet uses them to reach the sheet that both
 * tests send through. The second test checks that blank feedback sends nothing.
 */
package be.peldania.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.EventsAdapter
import be.peldania.app.adapters.ExploreEventsAdapter
import be.peldania.app.adapters.ExploreRecentActivityAdapter
import be.peldania.app.adapters.ExploreSpotlightAdapter
import be.peldania.app.adapters.ExploreTribesAdapter
import be.peldania.app.adapters.ExploreUpdateAdapter
import be.peldania.app.adapters.MeetDoYouKnowAdapter
import be.peldania.app.adapters.OccupationAdapter
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.completeprofile.CompleteProfileActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.explore.feedbackbottomsheet.FeedbackBottomSheetFragment
import be.peldania.app.ui.main.explore.occupationbottomsheet.OccupationBottomSheetFragment
import com.orhanobut.hawk.Hawk
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Explore: the tribe at a glance, the own state, feedback, all events, the tribe switch. */
class ExploreTest : ScreenTest() {

    /** The tab's fragment, by the tag MainActivity adds it with. */
    private fun MainActivity.tab(tag: String): Fragment = supportFragmentManager.findFragmentByTag(tag)!!

    /** A list of the Explore tab; some of its ids are used by other tabs too. */
    private fun MainActivity.list(id: Int): RecyclerView = tab("EXPLORE").requireView().findViewById(id)

    /** Opens the tribe's first feedback button's sheet. */
    private fun feedbackSheet(main: MainActivity): FeedbackBottomSheetFragment {
        // The tribe is expected to have exactly one feedback button. Waiting for that one laid-out
        // row makes sure getChildAt(0) returns a view to click.
        val buttons = main.list(R.id.rvFeedbackButtons)
        await { buttons.childCount == 1 }
        buttons.getChildAt(0).performClick()
        // Idling the main looper runs the pending fragment transaction, so the sheet is already in
        // the child manager when it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is added to the Explore fragment's child manager under its class name. The
        // cast throws if that tag finds nothing.
        return main.tab("EXPLORE").childFragmentManager
            .findFragmentByTag(FeedbackBottomSheetFragment::class.java.name) as FeedbackBottomSheetFragment
    }

    @Test
    fun exploreShowsTheTribeSavesStateAndFeedbackListsEventsAndSwitchesTribe() {
        logIn("fien@example.org")
        val main = open(MainActivity::class.java)
        // The adapters are read once here and their data is read inside the await. The check can
        // only pass if the lists keep these same adapter instances while they load.
        val updates = main.list(R.id.rvUpdates).adapter as ExploreUpdateAdapter
        val events = main.list(R.id.rvEvents).adapter as ExploreEventsAdapter
        val spotlight = main.list(R.id.rvSpotlight).adapter as ExploreSpotlightAdapter
        val activity = main.list(R.id.rvRecentActivity).adapter as ExploreRecentActivityAdapter
        // All conditions must hold in the same check: one update, one spotlight message, the four
        // events in this exact order, a recent-activity entry with id 725 and the do-you-know
        // line.
        await {
            updates.data.map { it.title } == listOf("Dock repairs") && spotlight.data.map { it.message } == listOf("Gust joined the crew") &&
                events.data.map { it.title } == listOf("Morning swim", "Harbour walk", "Fish dinner", "Boat race") &&
                725L in activity.data.map { it.id } && main.view<TextView>(R.id.tvDoYouKnow).text == "Do you know Gust?"
        }
        // Only the intent that the question card starts is checked. That screen is not opened, so
        // the next clicks still go to MainActivity.
        main.click(R.id.cvQuestionOfTheWeek)
        started(CompleteProfileActivity::class.java)

        main.click(R.id.ivProfile)
        // Tapping the own picture opens the occupation sheet in the activity's own fragment
        // manager, not in the tab's child manager.
        val occupation = sheet(main.supportFragmentManager, OccupationBottomSheetFragment::class.java.name).requireView()
        val states = occupation.findViewById<RecyclerView>(R.id.rvOccupations)
        // Both the data and the two laid-out rows are required, because the click below goes to
        // the second child view.
        await { (states.adapter as OccupationAdapter).data.map { it.state } == listOf("On the water", "In the harbour") && states.childCount == 2 }
        Thread.sleep(500) // the sheet's reload of the states answers; the current one stays marked
        shadowOf(Looper.getMainLooper()).idle()
        // After the reload, the state marked as active must still be 729, the one stored before.
        // The click that follows switches to the second row.
        assertEquals(729L, (states.adapter as OccupationAdapter).activeStateId)
        states.getChildAt(1).performClick()
        // The badge shows the new state's icon. The backend is then asked directly, so the change
        // must be stored and not only shown.
        await { main.view<TextView>(R.id.tvProfileState).text == "⚓" }
        assertEquals(730L, RestClientProtected.getOwnTribeProfile(700).blockingFirst().getAsJsonObject("state")["id"].asLong)

        val feedback = feedbackSheet(main).requireView()
        await { feedback.findViewById<TextView>(R.id.tvFeedbackQuestion).text == "Report a leak" }
        feedback.findViewById<View>(R.id.ivAdd).performClick()
        // The add icon must start a document picker for a result. That same intent is answered
        // below with a file URI.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        // A real 4x3 PNG is written to the cache dir, so the file that the result points to can be
        // read.
        val photo = File(main.cacheDir, "buoy.png").also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The sheet shows the picked file's name once it has taken the result.
        await { feedback.findViewById<TextView>(R.id.tvAttachment).text == "buoy.png" }
        feedback.findViewById<EditText>(R.id.etFeedback).setText("The buoy drifted")
        feedback.findViewById<View>(R.id.ivSend).performClick()
        // any() searches all the feedback the backend holds for one entry with this text and a
        // file path ending in the picked name.
        await { backend.feedback().any { it["message"].asString == "The buoy drifted" && it["file"].asString.endsWith("/buoy.png") } }

        // Each "see all" opens its tab on what it lists, also after the tab was left on another mode.
        repeat(2) {
            // In the second round, Plan was left after a tap on ivList and Meet after a tap on its
            // first category. The repeat checks that both see-all links still open their tab as
            // expected.
            main.selectBottomBarItem(MainActivity.BottomBarItems.EXPLORE)
            main.click(R.id.tvSeeAllEvents)
            val plan = main.tab("PLAN").requireView()
            await { plan.findViewById<RecyclerView>(R.id.rvEvents).adapter is EventsAdapter }
            // The calendar must be hidden on arrival, also in the round after ivList was tapped.
            assertEquals(View.GONE, plan.findViewById<View>(R.id.mcvCalendar).visibility)
            plan.findViewById<View>(R.id.ivList).performClick()
            main.selectBottomBarItem(MainActivity.BottomBarItems.EXPLORE)
            main.click(R.id.tvSeeAllMeet)
            val meet = main.tab("MEET").requireView()
            // Meet must come back on the do-you-know adapter, even though its first category row
            // was tapped in the round before.
            await { meet.findViewById<RecyclerView>(R.id.rvPeopleToMeet).adapter is MeetDoYouKnowAdapter }
            meet.findViewById<RecyclerView>(R.id.rvMeetCategories).getChildAt(0).performClick()
        }
        // getBooleanExtra falls back to true here, so reading false means the extra is present and
        // set to false.
        assertEquals(false, main.intent.getBooleanExtra("events_in_list", true))

        main.selectBottomBarItem(MainActivity.BottomBarItems.EXPLORE)
        main.click(R.id.ivTribeIcon)
        val tribes = main.list(R.id.rvSwitchTribes)
        // Each load of the tribes sets a new adapter and layout manager, back at the top.
        val rows = { (tribes.adapter as ExploreTribesAdapter).data.orEmpty() }
        await { rows().any { it.name == "Peldania Sailing" } }
        // The index is looked up only after the wait, from whichever adapter is set at that
        // moment.
        val sailing = rows().indexOfFirst { it.name == "Peldania Sailing" }
        // The scroll is retried together with the lookup, because a reload puts the list back at
        // the top and drops an earlier scroll.
        await { tribes.scrollToPosition(sailing); tribes.findViewHolderForAdapterPosition(sailing) != null }
        tribes.findViewHolderForAdapterPosition(sailing)!!.itemView.performClick()
        // Picking a tribe starts a new MainActivity, which is opened from the started intent. The
        // active tribe stored in Hawk must then be 711.
        val switched = open(MainActivity::class.java, started(MainActivity::class.java))
        assertEquals(711L, Hawk.get<Long>("active_tribe"))
        val news = switched.list(R.id.rvUpdates).adapter as ExploreUpdateAdapter
        // The new activity's updates list must show the other tribe's news.
        await { news.data.map { it.title } == listOf("Regatta ahead") }
    }

    @Test
    fun blankFeedbackIsNotSent() {
        logIn("fien@example.org")
        val main = open(MainActivity::class.java)
        // The number of stored feedback items before sending is the baseline that a blank message
        // must leave unchanged.
        val sent = backend.feedback().size
        val feedback = feedbackSheet(main).requireView()
        val text = feedback.findViewById<EditText>(R.id.etFeedback)
        // Text of spaces only must count as empty. The send then puts the empty-field error on the
        // EditText instead of sending.
        text.setText("   ")
        feedback.findViewById<View>(R.id.ivSend).performClick()
        assertEquals(main.getString(R.string.login_error_empty_field), text.error)
        // One second of main-looper time lets any send that did start reach the backend before the
        // count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(sent, backend.feedback().size)
    }
}
