package be.peldania.app.ui

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.adapters.SingleChatAdapter
import be.peldania.app.data.dao.chatDao
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.chatdetail.ChatDetailActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.newchat.NewChatActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Talk: the chats, a chat and its detail, a new chat. */
class TalkTest : ScreenTest() {

    @Test
    fun chatFromTalkSendsDeletesAndOpensItsDetail() {
        logIn("an@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
        val chats = main.view<RecyclerView>(R.id.rvChats)
        val rows = chats.adapter as ChatsAdapter
        await { rows.data.any { it.name == "Team A" } && chats.childCount == rows.itemCount }
        chats.getChildAt(rows.data.indexOfFirst { it.name == "Team A" }).performClick()
        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val messages = chat.view<RecyclerView>(R.id.rvMessages)
        val adapter = messages.adapter as SingleChatAdapter
        await { adapter.data.any { it.text == "Lunch at noon?" } }
        val count = adapter.itemCount

        chat.view<EditText>(R.id.etChatMessage).setText("See you at the BBQ")
        chat.click(R.id.ivSendMessage)
        await { adapter.data.firstOrNull()?.let { it.text == "See you at the BBQ" && it.id != null } == true }
        messages.getChildAt(0).findViewById<View>(R.id.ivSenderDeleteMessage)!!.performClick()
        await { adapter.itemCount == count }

        chat.click(R.id.llChatHeader)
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
        await { rows.data.orEmpty().any { it.first_name == "Chloé" } && people.childCount == rows.itemCount }
        people.getChildAt(rows.data!!.indexOfFirst { it.first_name == "Chloé" }).performClick()
        val chatId = started(ChatActivity::class.java).getLongExtra("chat_id", -1)
        assertEquals(listOf(7L, 9L), Realm.getDefaultInstance().chatDao().where().equalTo("id", chatId).findFirst()!!.profiles.map { it.id }.sorted())
        assertTrue(newChat.isFinishing)
    }
}
