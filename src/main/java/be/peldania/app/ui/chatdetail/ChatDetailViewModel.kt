/*
 * Holds the live chat for the detail screen and passes mute and archive requests to ChatRepository
 * unchanged, callbacks included. chatLive is null until setChat runs.
 */
package be.peldania.app.ui.chatdetail

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Chat
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.ChatRepository

class ChatDetailViewModel : ViewModel() {

    var chatLive: RealmLiveData<Chat>? = null
    private val mChatRepository: ChatRepository = ChatRepository()


    fun setChat(chatId: Long) {
        chatLive = mChatRepository.getChatLive(chatId)
    }


    /**
     * onSuccess defaults to doing nothing, so a caller such as the mute button can pass only an
     * error handler.
     */
    fun muteChat(chatId: Long, mute: Boolean, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        mChatRepository.muteChat(chatId, mute, onError, onSuccess)
    }

    fun archiveChat(chatId: Long, archive: Boolean, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        mChatRepository.archiveChat(chatId, archive, onError, onSuccess)
    }



}
