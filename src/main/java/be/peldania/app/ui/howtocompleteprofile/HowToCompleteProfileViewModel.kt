/*
 * Exposes the current profile as Realm-backed live data and forwards bio and image updates to a
 * new ProfileRepository made for each call, passing the error callback through.
 */
package be.peldania.app.ui.howtocompleteprofile

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Profile
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.ProfileRepository
import okhttp3.MultipartBody

class HowToCompleteProfileViewModel : ViewModel() {

    val currentUser: RealmLiveData<Profile> = ProfileRepository().getCurrentProfileLive()

    fun updateProfileBio(bio: String, onError: (String) -> Unit = {}) {
        ProfileRepository().updateProfileBio(bio, onError)
    }

    /**
     * The state id is read from the live data when this is called, so it reflects the profile
     * value most recently delivered.
     */
    fun updateProfileImage(
        imagePart: MultipartBody.Part?,
        onError: (String) -> Unit
    ) {
        // -1 when the current profile or its state is not known yet
        ProfileRepository().updateProfileState(
            currentUser?.value?.state?.id ?: -1L,
            imagePart,
            onError
        )
    }
}
