/*
 * Backs the talk screen. It exposes live Realm-backed lists of private chats, group chats and the
 * active tribe, and works out unread counts on demand. Mute, archive and refresh requests go to
 * ChatRepository, which reports back through the error and success callbacks. singleChatModus
 * starts as true. Clearing the ViewModel hands cleanup to the repository.
 */
package be.peldania.app.ui.main.talk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.model.UnreadDots
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.TribeRepository

import com.orhanobut.hawk.Hawk

import io.realm.Realm

class TalkViewModel : ViewModel() {

    private val mChatRepository = ChatRepository()

    val chats: RealmResultsLiveData<Chat> = mChatRepository.getChatsLive()

    val groupChats: RealmResultsLiveData<Chat> = mChatRepository.getGroupChatsLive()

    val tribeLive: RealmLiveData<Tribe> = TribeRepository.getActiveTribeLive()

    /**
     * Reads the active tribe and current profile from Hawk on every access, so a change of tribe
     * or profile shows up at the next read. Nothing is cached.
     */
    val unreadPrivateChats: Int
        get() = mChatRepository.mChatDao.countUnreadPrivateChatMessages(Hawk.get<Long>("active_tribe"), Hawk.get<Long>("current_profile"))

    val unreadGroupChats: Int
        get() = mChatRepository.mChatDao.countUnreadGroupChatMessages(Hawk.get<Long>("active_tribe"), Hawk.get<Long>("current_profile"))

    /**
     * Set to true in init, so observers see single-chat mode before anything toggles it.
     */
    val singleChatModus = MutableLiveData<Boolean>()

    init {
        singleChatModus.value = true
    }

    fun updateChats(onError: (String) -> Unit,
                    onSuccess: () -> Unit = {}) = mChatRepository.updateChats(onError, onSuccess)

    fun muteChat(chatId: Long,
                 mute: Boolean,
                 onError: (String) -> Unit,
                 onSuccess: () -> Unit = {}) = mChatRepository.muteChat(chatId, mute, onError, onSuccess)

    fun archiveChat(chatId: Long,
                    archive: Boolean,
                    onError: (String) -> Unit,
                    onSuccess: () -> Unit = {}) = mChatRepository.archiveChat(chatId, archive, onError, onSuccess)

    /**
     * Clears the unread-message flag on the UnreadDots record inside a write transaction.
     */
    fun readUnreadNotifications() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction  {
            // The !! means this throws if no UnreadDots record has been stored yet.
            val unreadDots = realm.where(UnreadDots::class.java).findFirst()!!
            unreadDots.setUnreadMessage(  false)
        }
        // Closes the instance opened at the top of this method once the transaction has committed.
        realm.close()
    }

    override fun onCleared() {
        super.onCleared()

        // Asks the repository to dispose of its calls when this ViewModel is cleared.
        mChatRepository.disposeCalls()
    }
}
