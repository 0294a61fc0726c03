/*
 * Works through the Talk tab and the chat screens under Robolectric, against the backend. Its
 * tests cover sending and deleting a message, starting a new chat, searching, and the tribe and
 * personal lists. They also cover swipes to mute and archive, the archived list, paging back, a
 * message pushed over Pusher, and the chat detail's mute and archive. Rows are reached by data
 * index only after waiting until every row is laid out. Results are checked both in the adapters
 * and in the backend through RestClientProtected. swipe feeds raw touch events to a list to
 * trigger its swipe actions.
 */
package be.peldania.app.ui

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.adapters.SingleChatAdapter
import be.peldania.app.data.dao.chatDao
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.archivedchats.ArchivedChatsActivity
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.chatdetail.ChatDetailActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.newchat.NewChatActivity
import io.realm.Realm
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Talk: the chats, a chat and its detail, a new chat. */
class TalkTest : ScreenTest() {

    @Test
    fun chatFromTalkSendsDeletesAndOpensItsDetail() {
        logIn("an@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        val chat = main.openChat(R.id.rvChats, "Team A")
        val messages = chat.view<RecyclerView>(R.id.rvMessages)
        val adapter = messages.adapter as SingleChatAdapter
        await { adapter.data.any { it.text == "Lunch at noon?" } }
        // The message count before sending. After the delete the list must be back at exactly this
        // count.
        val count = adapter.itemCount

        chat.view<EditText>(R.id.etChatMessage).setText("See you at the BBQ")
        chat.click(R.id.ivSendMessage)
        // Position 0 holds the newest message. A non-null id means the backend has answered for
        // it.
        await { adapter.data.firstOrNull()?.let { it.text == "See you at the BBQ" && it.id != null } == true }
        val delete = messages.getChildAt(0).findViewById<View>(R.id.ivSenderDeleteMessage)!!
        assertEquals(View.GONE, delete.visibility)
        // The delete icon starts hidden and only a long click on the message shows it.
        messages.getChildAt(0).performLongClick()
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        await { adapter.itemCount == count }

        chat.click(R.id.llChatHeader)
        // The defaults differ, 0 here and -1 there, so a missing extra on both sides cannot pass
        // as equal.
        assertEquals(chat.intent.getLongExtra("chat_id", 0), started(ChatDetailActivity::class.java).getLongExtra("chat_id", -1))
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
        // Waits until the person is listed and every row is laid out, so the data index found next
        // is also the child index.
        await { rows.data.orEmpty().any { it.first_name == "Chloé" } && people.childCount == rows.itemCount }
        people.getChildAt(rows.data!!.indexOfFirst { it.first_name == "Chloé" }).performClick()
        val chatId = started(ChatActivity::class.java).getLongExtra("chat_id", -1)
        // The chat the new-chat screen started must be stored in Realm with exactly profiles 7 and
        // 9, sorted.
        assertEquals(listOf(7L, 9L), Realm.getDefaultInstance().chatDao().where().equalTo("id", chatId).findFirst()!!.profiles.map { it.id }.sorted())
        assertTrue(newChat.isFinishing)
    }

    @Test
    fun tribeAndPersonalListsSearchSwipeToMuteAndArchiveThenTheArchivedChats() {
        logIn("ilse@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        val chats = main.view<RecyclerView>(R.id.rvChats)
        val rows = chats.adapter as ChatsAdapter
        await { rows.data.map { it.name }.containsAll(listOf("Harbour", "All sailors")) }
        main.view<EditText>(R.id.etSearchBar).setText("SAIL")
        // The search matches regardless of case: "SAIL" keeps only "All sailors". Clearing the
        // text below brings the full list back.
        await { rows.data.map { it.name } == listOf("All sailors") }
        main.view<EditText>(R.id.etSearchBar).setText("")

        // The thumb and the white label mark the list shown: first the tribe's, then the personal chats.
        val thumb = main.view<View>(R.id.vThumb)
        // The label the thumb is constrained to is the marked one. The thumb's start or end
        // constraint holds that label's view id, whichever is set.
        fun marked() = main.view<TextView>((thumb.layoutParams as ConstraintLayout.LayoutParams).run { startToStart.takeIf { it != ConstraintLayout.LayoutParams.UNSET } ?: endToEnd })
        assertEquals("Tribe", marked().text)
        // The switch toggles from the tribe's chats to the personal chats.
        main.click(R.id.swCategories)
        await { rows.data.map { it.name }.containsAll(listOf("Jan De Smet", "Kato Dubois")) && chats.childCount == rows.itemCount }
        await { marked().text == "Personal" && marked().currentTextColor == Color.WHITE }
        val kato = { chats.getChildAt(rows.data.indexOfFirst { it.name == "Kato Dubois" }) }
        // Initials are taken from the first and last name.
        assertEquals("KD", kato().findViewById<TextView>(R.id.tvInitials).text)
        // Swiping right mutes the chat and swiping left archives it, which removes it from the
        // list.
        swipe(chats, kato(), 0.8f)
        await { kato().findViewById<View>(R.id.ivMuted).visibility == View.VISIBLE }
        swipe(chats, kato(), -0.8f)
        await { rows.data.none { it.name == "Kato Dubois" } }
        // The mute reached the backend for chat 921.
        assertTrue(RestClientProtected.getChatDetails(900, 921).blockingFirst()["muted"].asBoolean)

        main.click(R.id.ivArchive)
        val archived = open(ArchivedChatsActivity::class.java, started(ArchivedChatsActivity::class.java))
        val list = archived.view<RecyclerView>(R.id.rvArchived)
        val archivedRows = list.adapter as ChatsAdapter
        await { archivedRows.data.any { it.name == "Kato Dubois" } && list.childCount == archivedRows.itemCount }
        // Tapping an archived chat unarchives it. It leaves the list and its archived_at becomes
        // null.
        list.getChildAt(archivedRows.data.indexOfFirst { it.name == "Kato Dubois" }).performClick()
        await { archivedRows.data.none { it.name == "Kato Dubois" } }
        assertTrue(RestClientProtected.getChatDetails(900, 921).blockingFirst()["archived_at"].isJsonNull)
    }

    @Test
    fun groupChatPagesBackShowsAMessageArrivingOverPusherAndItsDetailMutesAndArchives() {
        logIn("ilse@example.org")
        // The app's Pusher manager outlives a test's App; configure it for Ilse, as a tribe switch does.
        App.mPusherManager.configure()
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        val chat = main.openChat(R.id.rvChats, "Crew")
        val messages = chat.view<RecyclerView>(R.id.rvMessages)
        val adapter = messages.adapter as SingleChatAdapter
        // The first page shows 20 messages. Scrolling to the oldest loads the next page, which
        // brings the total to 22, with "Crew note 1" last.
        await { adapter.itemCount == 20 }
        messages.scrollToPosition(19)
        await { adapter.itemCount == 22 && adapter.data.last().text == "Crew note 1" }

        Thread.sleep(1500)  // the chat's channel subscription
        // Another user's message is posted straight to the backend with that user's token,
        // form-encoded, so it can only reach this chat over Pusher.
        val post = URL(backend.url + "api/tribes/900/conversations/922/messages").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("Authorization", "Bearer " + backend.tokenFor("jan@example.org"))
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.use { it.write("external_id=jan-crew-1&type=text&text=Boat+is+ready".toByteArray()) }
        assertEquals(200, post.responseCode)
        // The pushed message must appear at the top of the list as the newest message.
        await { adapter.data.firstOrNull()?.text == "Boat is ready" }

        chat.click(R.id.llChatHeader)
        val detail = open(ChatDetailActivity::class.java, started(ChatDetailActivity::class.java))
        val people = detail.view<RecyclerView>(R.id.rvParticipants).adapter as MeetPeopleAdapter
        await { people.data.orEmpty().map { it.first_name } == listOf("Jan", "Kato") }
        detail.click(R.id.pabMute)
        // After muting, the mute action's label switches to the unmute text.
        await { detail.view<View>(R.id.pabMute).findViewById<TextView>(R.id.tvActionText).text == detail.getString(R.string.chat_detail_unmute) }
        detail.click(R.id.pabArchive)
        await { detail.isFinishing }
        // The detail screen was opened separately, so Robolectric does not pass its result back to
        // the chat. The test hands over the result code, and the archive then finishes the chat.
        shadowOf(chat).receiveResult(Intent(chat, ChatDetailActivity::class.java), shadowOf(detail).resultCode, null)
        assertTrue(chat.isFinishing)
        val stored = RestClientProtected.getChatDetails(900, 922).blockingFirst()
        assertTrue(stored["muted"].asBoolean && !stored["archived_at"].isJsonNull)
    }

    @Test
    fun aBlankMessageIsNotSent() {
        logIn("ilse@example.org")
        // Opens chat 920 directly through its chat_id extra.
        val chat = open(ChatActivity::class.java, Intent().putExtra("chat_id", 920L))
        val adapter = chat.view<RecyclerView>(R.id.rvMessages).adapter as SingleChatAdapter
        await { adapter.data.any { it.text == "Wind picks up at four" } }
        chat.view<EditText>(R.id.etChatMessage).setText("   ")
        chat.click(R.id.ivSendMessage)
        shadowOf(Looper.getMainLooper()).idle()
        // The chat still holds one message, both in the adapter and on the backend, so the blank
        // message was never sent.
        assertEquals(1, adapter.itemCount)
        assertEquals(1, RestClientProtected.getChatMessages(900, 920, System.currentTimeMillis() / 1000 + 60).blockingFirst().size())
    }

    /** Drags [row] of [list] sideways by [by] of the list's width (negative: to the left) and lets go. */
    private fun swipe(list: RecyclerView, row: View, by: Float) {
        // Touches stay at the row's vertical middle.
        val y = (row.top + row.bottom) / 2f
        // Starts near the side the finger moves away from, so the whole drag stays inside the
        // list. For example, a width of 1000 and by 0.8 run from x 50 to 850, while by -0.8 runs
        // from 950 to 150.
        val from = list.width * if (by > 0) 0.05f else 0.95f
        val start = SystemClock.uptimeMillis()
        // Each event is stamped relative to the same down time, dispatched to the list and
        // recycled.
        fun send(action: Int, x: Float, after: Long) =
            MotionEvent.obtain(start, start + after, action, x, y, 0).also { list.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, from, 0)
        // Ten moves, 16 ms apart, each a tenth of the full distance.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, from + list.width * by * step / 10, step * 16L)
        // Lets go at the end position 176 ms after the down event, 16 ms after the last move.
        send(MotionEvent.ACTION_UP, from + list.width * by, 176)
    }
}
