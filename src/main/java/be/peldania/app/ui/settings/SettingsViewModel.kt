/*
 * Holds the settings screen's live profile and active tribe, and forwards profile fetches and
 * updates to ProfileRepository. The Realm given to the constructor, or the default one it opens,
 * backs the tribe query and is closed in onCleared.
 */
package be.peldania.app.ui.settings

import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.ProfileRepository
import com.orhanobut.hawk.Hawk
import io.realm.Realm

class SettingsViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mProfileRepository = ProfileRepository()

    val currentProfile: RealmLiveData<Profile> = mProfileRepository.getCurrentProfileLive()

    /**
     * The tribe id is read from Hawk once, at construction. It is -1 when none is set, and a later
     * change of active tribe is not seen by this instance.
     */
    val currentTribe: RealmLiveData<Tribe> = realm.tribeDao().findTribeByIdLive(Hawk.get("active_tribe", -1))

    fun getOwnTribeProfile(onError: (Throwable) -> Unit, onSuccess: () -> Unit = {}) {
        mProfileRepository.getOwnTribeProfile(onError = onError, onSuccess = onSuccess)
    }

    fun updateProfilePhoneNumber(phone: String, onError: (String) -> Unit = {}, onSuccess: () -> Unit = {}) {
        mProfileRepository.updateProfilePhoneNumber(phone, onError, onSuccess)
    }

    fun updateProfileBio(bio: String, onError: (String) -> Unit = {}) {
        mProfileRepository.updateProfileBio(bio, onError)
    }

    /**
     * Closes the Realm whether it was injected or opened by default, so the live tribe must not be
     * read after clearing.
     */
    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
