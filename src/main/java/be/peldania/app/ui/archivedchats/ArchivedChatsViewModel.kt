/*
 * Holds the live query of archived chats and forwards archive changes to ChatRepository, disposing
 * its calls when cleared.
 */
package be.peldania.app.ui.archivedchats

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Chat
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.ChatRepository

class ArchivedChatsViewModel : ViewModel() {

    val mChatRepository = ChatRepository()
    val archivedChats: RealmResultsLiveData<Chat> = mChatRepository.getArchivedChatsLive()

    fun unArchiveChat(
        chatId: Long,
        archive: Boolean,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mChatRepository.archiveChat(chatId, archive, onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        // Runs when the owning screen is finished for good.
        mChatRepository.disposeCalls()
    }
}
