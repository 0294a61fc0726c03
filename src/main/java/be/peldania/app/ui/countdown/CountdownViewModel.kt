/*
 * Exposes the current profile and the active tribe as Realm-backed live data for the countdown
 * screen. Both are fetched once, when the view model is created.
 */
package be.peldania.app.ui.countdown

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.repository.TribeRepository

class CountdownViewModel : ViewModel() {
    val profileLive: RealmLiveData<Profile> = ProfileRepository().getCurrentProfileLive()

    val tribeLive: RealmLiveData<Tribe> = TribeRepository.getActiveTribeLive()
}
