/*
 * Exposes live spotlight results and forwards refresh and like requests to a SpotlightRepository
 * built on this view model's Realm. The repository and the live results share that one Realm,
 * which is closed in onCleared when the view model is discarded. Error messages and success
 * signals are passed straight through to the caller's callbacks.
 */
package be.peldania.app.ui.allspotlight

import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Spotlight
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.SpotlightRepository

import io.realm.Realm

class AllSpotlightViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    // Repository
    private val mSpotlightRepository: SpotlightRepository = SpotlightRepository(realm)

    val spotlights: RealmResultsLiveData<Spotlight> =
        mSpotlightRepository.getSpotlightsLive()

    fun updateSpotlights(onError: (String) -> Unit) {
        mSpotlightRepository.updateSpotlights(onError = { onError(it) })
    }

    fun likeSpotlight(
        spotlightId: Long,
        like: Boolean = true,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mSpotlightRepository.likeSpotlight(
            spotlightId = spotlightId,
            like = like,
            onError = { onError(it) },
            onSuccess = { onSuccess() }
        )
    }

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
