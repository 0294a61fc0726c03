package be.peldania.app.ui

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.adapters.SingleChatAdapter
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.sharetochat.ShareToChatActivity
import java.io.File
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Sharing text or an image from another app to a chat. */
class ShareToChatTest : ScreenTest() {

    @Test
    fun imageSharedFromAnotherAppIsSentToThePickedChat() {
        logIn("an@example.org")
        val image = File(RuntimeEnvironment.getApplication().filesDir, "photo.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val share = open(
            ShareToChatActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))
        )
        val groups = share.view<RecyclerView>(R.id.rvGroupChats)
        val rows = groups.adapter as ChatsAdapter
        await { rows.data.any { it.name == "Everyone in Ghent" } && groups.childCount == rows.itemCount }
        groups.getChildAt(rows.data.indexOfFirst { it.name == "Everyone in Ghent" }).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val messages = chat.view<RecyclerView>(R.id.rvMessages).adapter as SingleChatAdapter
        await { messages.data.any { it.type == "attachment" && it.attachment?.mime?.startsWith("image/") == true } }
    }
}
