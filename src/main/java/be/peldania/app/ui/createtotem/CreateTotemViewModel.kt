/*
 * Holds the state of a totem-picking screen: a live view of the stored totem names and the chosen
 * adjective and animal as plain strings. Refresh and profile-update requests go straight to the
 * two repositories with the caller's callbacks, and the totem-names repository's calls are
 * disposed when the view model is cleared.
 */
package be.peldania.app.ui.createtotem

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.TotemNames
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.repository.TotemNamesRepository

class CreateTotemViewModel : ViewModel() {

    val mTotemNamesRepository = TotemNamesRepository()
    val mProfileRepository = ProfileRepository()

    /**
     * Both start empty, and nothing in this class reads or checks them.
     */
    var selectedAdjective = ""
    var selectedAnimal = ""

    val totemNames: RealmLiveData<TotemNames> = mTotemNamesRepository.getTotemNamesLive()

    fun updateTotemNames(
        onError: (String) -> Unit,
        onSuccess: (TotemNames) -> Unit = {}
    ) {
        mTotemNamesRepository.updateTotemNames(onError, onSuccess)
    }

    fun updateProfileTotem(
        totem: String,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mProfileRepository.updateProfileTotem(totem, onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        mTotemNamesRepository.disposeCalls()
    }
}
