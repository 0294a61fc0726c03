/*
 * Backs the recipient-picking screen: it exposes the repository's profiles as
 * RealmResultsLiveData, asks for changed profiles to be fetched, and asks the chat repository to
 * create a chat with one chosen profile id. Results come back only through the caller's callbacks.
 */
package be.peldania.app.ui.newchat.chooserecipients

import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.ProfileRepository

class ChooseRecipientsViewModel : ViewModel() {

    private val mProfileRepository = ProfileRepository()
    private val mChatRepository = ChatRepository()

    val profiles: RealmResultsLiveData<Profile> = mProfileRepository.getProfilesLive()

    /**
     * Profiles changed since the last fetch are stored (reset = false), so the list in profiles
     * refreshes with them.
     */
    fun updateProfiles(onError: (error: String) -> Unit, onSuccess: () -> Unit = { }) {
        mProfileRepository.updateProfilesInTribe(reset = false, onError = onError, onSuccess = onSuccess)
    }

    fun createChat(profileId: Long, onError: (error: String) -> Unit, onSuccess: (chat: Chat) -> Unit = { }) {
        mChatRepository.createNewChat(profileId = profileId, onError = onError, onSuccess = onSuccess)
    }

    /**
     * Both repositories are created and owned by this view model, so their pending calls are
     * disposed here when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        mProfileRepository.disposeCalls()
        mChatRepository.disposeCalls()
    }
}
