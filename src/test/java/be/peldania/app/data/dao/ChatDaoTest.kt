package be.peldania.app.data.dao

import android.app.Application
import android.os.Looper
import be.peldania.app.data.model.Chat
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatDaoTest {

    @Test
    fun importedChatsFollowLaterWritesAndDeletes() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.delete(Chat::class.java) }
        val chatDao = realm.chatDao()
        // As ChatRepository.updateChats stores the chat list of the server
        chatDao.createOrUpdateAllFromJson(Chat::class.java, """[
            {"id":1,"tribe_id":7,"type":"private","name":"Anna","updated_at":100,"profiles":[{"id":11,"first_name":"Anna"}],
             "messages":[{"id":5,"external_id":"m5","text":"hi"},{"id":6,"external_id":"m6","text":"old","deleted_at":50}]},
            {"id":2,"tribe_id":7,"type":"private","name":"Bert","updated_at":200},
            {"id":3,"tribe_id":8,"type":"private","name":"Other tribe","updated_at":300}]""")
        val chats = chatDao.findAllChatsForProfileInTribeLive(7, 11)
        val seen = mutableListOf<List<String>>()
        chats.observeForever { seen.add(it.map { chat -> chat.name }) }

        // As ChatRepository.archiveChat stores the answer of the server: only the fields sent change
        val archived = chatDao.createOrUpdateObjectFromJson(Chat::class.java, """{"id":2,"archived_at":400}""")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(listOf("Bert", "Anna"), listOf("Anna")), seen)
        assertEquals("Bert", archived.name)
        assertSame(chats.value!![0], chatDao.findChatWithProfileId(11))

        // As ChatRepository.deleteMessage: the message leaves its chat; a soft-deleted one is not found
        realm.chatMessageDao().deleteById(5)
        realm.chatMessageDao().deleteById(6)
        assertEquals(listOf("old"), chats.value!![0].messages.map { it.text })
    }
}
