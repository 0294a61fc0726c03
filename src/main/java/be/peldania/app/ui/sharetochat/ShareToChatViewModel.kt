/*
 * Exposes live profile and group-chat data for the share-to-chat screen, and passes profile
 * refreshes, chat refreshes and chat creation to two repositories that this ViewModel creates and
 * owns. Callers' error and success callbacks go to the repositories unchanged. When the ViewModel
 * is cleared, the repositories' pending calls are disposed.
 */
package be.peldania.app.ui.sharetochat

import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Chat
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.ProfileRepository

class ShareToChatViewModel : ViewModel() {
    private val mProfileRepository = ProfileRepository()
    private val mChatRepository = ChatRepository()

    val profiles = mProfileRepository.getProfilesLive()
    val chats = mChatRepository.getGroupChatsLive()

    fun updateProfiles(onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        mProfileRepository.updateProfilesInTribe(false, onError, onSuccess)
    }

    fun updateChats(onError: (String) -> Unit = {}, onSuccess: () -> Unit = {}) {
        mChatRepository.updateChats(onError, onSuccess)
    }

    fun createChat(profileId: Long, onError: (String) -> Unit = {}, onSuccess: (Chat) -> Unit = {}) {
        mChatRepository.createNewChat(profileId, onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()

        // Both repositories are disposed here because they are created per instance and are not
        // shared.
        mProfileRepository.disposeCalls()
        mChatRepository.disposeCalls()
    }
}
