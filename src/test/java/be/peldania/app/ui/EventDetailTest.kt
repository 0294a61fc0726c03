/*
 * Drives the event detail screen as Fien, using ScreenTest's helpers. The first test finds the
 * Harbour walk card under Explore and opens it. It then posts a comment and reads it back from the
 * backend, and recreates the activity while the participation sheet shows before confirming
 * attendance. It ends by checking the attendee sheet, the calendar share intent, the attachment
 * link and the form link. The second test opens an event past its deadline and checks that tapping
 * attend shows no sheet and leaves the status unknown.
 */
package be.peldania.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ClappersAdapter
import be.peldania.app.adapters.ExploreEventsAdapter
import be.peldania.app.adapters.ReactionAdapter
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.ui.eventsdetail.attendiesbottomsheet.AttendiesBottomSheetFragment
import be.peldania.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** An event's detail: comments, participation, attendees, share, attachment and form. */
class EventDetailTest : ScreenTest() {

    @Test
    fun eventFromExploreTakesACommentAndAttendanceAndSharesItsAttachmentAndForm() {
        logIn("fien@example.org")
        val main = open(MainActivity::class.java)
        // The Explore list is found through its fragment tag.
        val cards = main.supportFragmentManager.findFragmentByTag("EXPLORE")!!.requireView().findViewById<RecyclerView>(R.id.rvEvents)
        // The cards load asynchronously, so the wait lasts until the event is in the adapter.
        await { (cards.adapter as ExploreEventsAdapter).data.any { it.title == "Harbour walk" } }
        val walk = (cards.adapter as ExploreEventsAdapter).data.indexOfFirst { it.title == "Harbour walk" }
        cards.scrollToPosition(walk)
        // A holder exists only for laid-out positions, so the test scrolls and waits before
        // clicking.
        await { cards.findViewHolderForAdapterPosition(walk) != null }
        cards.findViewHolderForAdapterPosition(walk)!!.itemView.performClick()
        var detail = open(EventsDetailActivity::class.java, started(EventsDetailActivity::class.java))
        val comments = detail.view<RecyclerView>(R.id.rvReactions).adapter as ReactionAdapter
        // The detail is ready once the title and the single existing comment have loaded.
        await { detail.view<TextView>(R.id.tvTitle).text == "Harbour walk" && comments.data.map { it.comment } == listOf("Bring boots") }

        detail.view<EditText>(R.id.etReactionInput).setText("I'll bring snacks")
        detail.click(R.id.ivSend)
        await { comments.data.map { it.comment } == listOf("Bring boots", "I'll bring snacks") }
        // The new comment must also be the last one the backend stores for the event.
        assertEquals("I'll bring snacks", RestClientProtected.getEventDetails(700, 715).blockingFirst()["comments"].asJsonArray.last().asJsonObject["comment"].asString)

        detail.click(R.id.chAttend)
        // A rotation while the sheet shows rebuilds it for the same event.
        detail = opened.last().recreate().get() as EventsDetailActivity
        val attend = sheet(detail.supportFragmentManager, "event participation").requireView()
        attend.findViewById<View>(R.id.llParticipating).performClick()
        // The confirm button gets its listener only after an option is chosen, so the test waits
        // for that before clicking.
        await { shadowOf(attend.findViewById<View>(R.id.btnConfirm)).onClickListener != null }
        attend.findViewById<View>(R.id.btnConfirm).performClick()
        // Two of ten places are taken after the confirmation.
        await { detail.view<TextView>(R.id.chParticipants).text == "2/10" }
        // Confirming attendance also opens the event's form link.
        assertEquals(Uri.parse("https://example.org/forms/harbour-walk"), shadowOf(detail).nextStartedActivity.data)
        assertEquals("going", RestClientProtected.getEventDetails(700, 715).blockingFirst()["participation_status"].asString)

        detail.click(R.id.ivAttendies)
        val attendees = sheet(detail.supportFragmentManager, AttendiesBottomSheetFragment::class.java.name).requireView()
        // Attendees are listed in this order, with Fien last.
        await { (attendees.findViewById<RecyclerView>(R.id.rvAttendies).adapter as ClappersAdapter).data.map { it.first_name } == listOf("Gust", "Fien") }
        assertEquals("2 " + detail.getString(R.string.event_participants), attendees.findViewById<TextView>(R.id.tvAttendies).text)

        detail.click(R.id.ivShare)
        val share = shadowOf(detail).nextStartedActivity
        // Sharing inserts a calendar event carrying the event's title.
        assertEquals(listOf(Intent.ACTION_INSERT, "Harbour walk"), listOf(share.action, share.getStringExtra(CalendarContract.Events.TITLE)))
        detail.click(R.id.chAttachment)
        // The attachment chip opens the file's url.
        assertEquals(Uri.parse("https://example.org/files/route.pdf"), shadowOf(detail).nextStartedActivity.data)
        assertEquals("Sign up", detail.view<TextView>(R.id.btnForm).text)
        detail.click(R.id.btnForm)
        // The form button opens the same form link as confirming did.
        assertEquals(Uri.parse("https://example.org/forms/harbour-walk"), shadowOf(detail).nextStartedActivity.data)
    }

    @Test
    fun attendingAfterTheDeadlineOpensNothing() {
        logIn("fien@example.org")
        val detail = open(EventsDetailActivity::class.java, Intent().putExtra("event_id", 721L))
        await { detail.view<TextView>(R.id.tvTitle).text == "Boat race" }
        detail.click(R.id.chAttend)
        // Runs any pending fragment transaction, so a sheet that was going to open would now be
        // found.
        shadowOf(Looper.getMainLooper()).idle()
        // Past the deadline no participation sheet is added.
        assertNull(detail.supportFragmentManager.findFragmentByTag("event participation"))
        assertEquals("unknown", RestClientProtected.getEventDetails(700, 721).blockingFirst()["participation_status"].asString)
    }
}
