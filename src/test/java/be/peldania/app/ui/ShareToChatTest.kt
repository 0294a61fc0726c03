/*
 * Opens ShareToChatActivity with ACTION_SEND intents like those another app sends, picks a target,
 * and checks the ChatActivity it starts and the backend's record. One test shares a small image
 * file to a group chat and expects an image attachment message. Another shares text to a person
 * and expects a chat with both profiles, whose last message is that text. A blank text must leave
 * both the opened chat and the backend without messages. The shared intent goes to open, and the
 * chat the share screen starts is opened through openChat or started.
 */
package be.peldania.app.ui

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.adapters.SingleChatAdapter
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.sharetochat.ShareToChatActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Sharing text or an image from another app to a chat. */
class ShareToChatTest : ScreenTest() {

    @Test
    fun imageSharedFromAnotherAppIsSentToThePickedChat() {
        logIn("an@example.org")
        // The file holds 64 counting bytes. Only the message type and MIME type are checked, not
        // the picture.
        val image = File(RuntimeEnvironment.getApplication().filesDir, "photo.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val share = open(
            ShareToChatActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))
        )
        // openChat waits for the row, taps it and opens the ChatActivity the share screen starts.
        val chat = share.openChat(R.id.rvGroupChats, "Everyone in Ghent")
        val messages = chat.view<RecyclerView>(R.id.rvMessages).adapter as SingleChatAdapter
        // The shared file must arrive as an attachment message with an image MIME type.
        await { messages.data.any { it.type == "attachment" && it.attachment?.mime?.startsWith("image/") == true } }
    }

    @Test
    fun textSharedFromAnotherAppIsSentToThePickedPerson() {
        logIn("jan@example.org")
        val share = open(ShareToChatActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tide table for Sunday"))
        val people = share.view<RecyclerView>(R.id.rvRecipients)
        val rows = people.adapter as MeetPeopleAdapter
        // The list shows its first rows; Fien comes first.
        await { rows.data.orEmpty().firstOrNull()?.first_name == "Fien" && people.childCount > 0 }
        // Child 0 is the first laid-out row, which the wait above made sure is the expected
        // person.
        people.getChildAt(0).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        // The share screen finishes once it has handed over to the chat.
        assertTrue(share.isFinishing)

        val messages = chat.view<RecyclerView>(R.id.rvMessages).adapter as SingleChatAdapter
        // A non-null id shows the backend has answered for the message, not just that it was added
        // locally.
        await { messages.data.any { it.text == "Tide table for Sunday" && it.id != null } }
        val stored = RestClientProtected.getChatDetails(900, chat.intent.getLongExtra("chat_id", -1)).blockingFirst()
        assertEquals("Tide table for Sunday", stored["last_message"].asJsonObject["text"].asString)
        // The chat must hold exactly these two profiles. They are sorted first, so the backend's
        // order does not matter.
        assertEquals(listOf(910L, 914L), stored["profiles"].asJsonArray.map { it.asJsonObject["id"].asLong }.sorted())
    }

    @Test
    fun blankSharedTextSendsNothing() {
        logIn("jan@example.org")
        val share = open(ShareToChatActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  "))
        val chat = share.openChat(R.id.rvGroupChats, "Harbour")
        // Waits for the chat title, so the chat has loaded before its messages are counted.
        await { chat.view<TextView>(R.id.tvChatTitle).text == "Harbour" }
        assertEquals(0, chat.view<RecyclerView>(R.id.rvMessages).adapter!!.itemCount)
        // Asks the backend for the chat's messages with a time 60 s past now, in epoch seconds;
        // none may exist.
        assertEquals(0, RestClientProtected.getChatMessages(900, 924, System.currentTimeMillis() / 1000 + 60).blockingFirst().size())
    }
}
