/*
 * Exposes the meet screen's data as live Realm queries and passes refresh, like and chat actions
 * to repositories through error and success callbacks. One Realm instance backs the spotlight
 * repository, the live queries and the filter copies. It is either passed in or the default one,
 * and it is closed in onCleared. The two suspend filters copy managed objects out of Realm before
 * searching them on a background dispatcher.
 */
package be.peldania.app.ui.main.meet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Spotlight
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.MeetRepository
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.repository.SpotlightRepository
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MeetViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mSpotlightRepository: SpotlightRepository = SpotlightRepository(realm)
    private val mMeetRepository = MeetRepository()
    private val mChatRepository = ChatRepository()
    private val mProfileRepository = ProfileRepository()

    val currentMode: MutableLiveData<Int> = MutableLiveData()

    val currentProfile: RealmLiveData<Profile> = realm.profileDao().findCurrentProfileLive()
    val profiles: RealmResultsLiveData<Profile>
    val meetProfiles: RealmResultsLiveData<Profile>

    val spotlights: RealmResultsLiveData<Spotlight>

    init {
        currentMode.value = 0
        profiles =
            realm.profileDao().findAllInTribeLive(Hawk.get("active_tribe", -1L))
        meetProfiles = mMeetRepository.getMeetProfilesLive()

        spotlights = mSpotlightRepository.getSpotlightsLive(Hawk.get("active_tribe", -1L))
    }

    fun updateSpotlights(onError: (String) -> Unit) {
        mSpotlightRepository.updateSpotlights(onError = onError)
    }

    fun updateMeetPeople(onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        mMeetRepository.updateMeetProfiles(
            Hawk.get("active_tribe", -1L),
            onError = onError,
            onSuccess = onSuccess
        )
    }

    fun likeSpotlight(
        spotlightId: Long,
        like: Boolean = true,
        onError: (String) -> Unit,
        onSuccess: () -> Unit
    ) {
        mSpotlightRepository.likeSpotlight(
            spotlightId = spotlightId,
            like = like,
            onError = onError
        ) {
            onSuccess()
        }
    }

    fun findChatForProfileId(
        profileId: Long, onError: (String) -> Unit,
        onSuccess: (Chat) -> Unit = { _ -> }
    ) {
        // If a chat already exists, onSuccess gets it right away. Only when none is found is a new
        // chat created, and both callbacks are passed on to that call.
        mChatRepository.findChatWithProfileId(profileId)?.let { chat ->
            onSuccess(chat)
        } ?: mChatRepository.createNewChat(profileId, onError, onSuccess)
    }

    fun updateProfiles(reset: Boolean = false) {
        mProfileRepository.updateProfilesInTribe(reset, {})
    }

    suspend fun filterSpotlights(
        managedSpotlights: List<Spotlight>,
        filter: String
    ): List<Spotlight> {
        val filterString = filter.lowercase()
        // Managed Realm objects are tied to the thread of their Realm, so unmanaged copies are
        // made here, before the work moves to Dispatchers.Default.
        val spotlights = (managedSpotlights.map { realm.copyFromRealm(it) }).toList()

        return withContext(Dispatchers.Default) {
            spotlights.filter {
                it.id != Hawk.get<Long>("current_profile")
            }
                .filter {
                    // A spotlight matches when its profile's first name, last name or full name
                    // contains the lowercased filter. A missing profile or name counts as no
                    // match.
                    it.profile?.first_name?.lowercase()
                        ?.contains(filterString) == true || it.profile?.last_name?.lowercase()
                        ?.contains(filterString) == true || it.profile?.fullName?.lowercase()
                        ?.contains(filterString) == true
                }
        }
    }

    suspend fun filterProfiles(profiles: List<Profile>, filter: String): List<Profile> {
        val filterString = filter.lowercase()
        val unmanagedProfiles = profiles.map { realm.copyFromRealm(it) }.toList()

        return withContext(Dispatchers.Default) {
            unmanagedProfiles.filter {
                it.id != Hawk.get<Long>("current_profile")
            }
                .filter {
                    // A profile matches on its function, full name, extra entries joined with
                    // spaces, or workplace. Of these, only function is treated as nullable.
                    it.function?.lowercase()?.contains(filterString) == true ||
                            it.fullName.lowercase().contains(filterString) ||
                            it.extra.joinToString(" ") { it.lowercase() }
                                .contains(filterString) ||
                            it.workplace.lowercase().contains(filterString)
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The Realm is closed whether it was passed in or created by default, so objects and live
        // queries from it must not be used afterwards.
        realm.close()
    }
}
