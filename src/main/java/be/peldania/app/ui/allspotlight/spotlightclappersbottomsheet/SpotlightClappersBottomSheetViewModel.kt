/*
 * Backs the clappers bottom sheet. getSpotlightLikes hands the fetch to a SpotlightRepository and
 * relays its callbacks. setSpotlight then points spotlightLive at that spotlight in this view
 * model's Realm, which is closed in onCleared.
 */
package be.peldania.app.ui.allspotlight.spotlightclappersbottomsheet

import androidx.lifecycle.ViewModel

import be.peldania.app.data.dao.spotlightDao
import be.peldania.app.data.model.Spotlight
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.SpotlightRepository

import io.realm.Realm

class SpotlightClappersBottomSheetViewModel(val realm: Realm =
                                                Realm.getDefaultInstance()) : ViewModel() {

    // Spotlight
    lateinit var spotlightLive: RealmLiveData<Spotlight>

    // Repository
    val mSpotlightRepository = SpotlightRepository()

    // Init
    fun setSpotlight(spotlightId: Long) {
        spotlightLive = realm.spotlightDao().getSpotlightLive(spotlightId)
    }

    fun getSpotlightLikes(spotlightId: Long, onError: (String) -> Unit = {}, onSuccess: () -> Unit = {}) {
        mSpotlightRepository.getSpotlightLikes(
            spotlightId = spotlightId,
            onError = onError,
            onSuccess = onSuccess
        )
    }

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
