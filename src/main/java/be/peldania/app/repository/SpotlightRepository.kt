/*
 * Syncs a tribe's spotlights, and the profiles that liked them, between the backend and Realm.
 * Reads return live query results from the spotlight DAO. Network results are observed on the main
 * thread and upserted there through the spotlight and profile DAOs built from this repository's
 * Realm. Each subscription goes to addCall from BaseRepository. Errors reach callers as message
 * strings rather than Throwables.
 */
package be.peldania.app.repository

import android.util.Log

import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.dao.spotlightDao
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Spotlight
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

class SpotlightRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    private val mSpotlightDao = realm.spotlightDao()
    private val mProfileDao = realm.profileDao()

    fun getSpotlightsLive(tribeId: Long = Hawk.get("active_tribe", -1L)): RealmResultsLiveData<Spotlight> =
        mSpotlightDao.getSpotlightsInTribeLive(tribeId)


    /**
     * Errors pass error.message.toString(), so a Throwable with no message reaches onError as the
     * text "null".
     */
    fun updateSpotlights(tribeId: Long = Hawk.get("active_tribe", -1L), onError: (String) -> Unit) {
        val disposable = RestClientProtected.getSpotlightsInTribe(tribeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { spotlightsResponse ->
                    run {
                        // The upsert runs before deleteUnUpdated, which receives the same raw
                        // response.
                        mSpotlightDao.createOrUpdateAllFromJson(Spotlight::class.java, spotlightsResponse.toString())
                        mSpotlightDao.deleteUnUpdated(spotlightsResponse)
                        Log.d("Spotlights", spotlightsResponse.toString())
                    }
                },
                { error -> onError(error.message.toString()) }
            )
        addCall(disposable)

    }

    /**
     * The backend returns the changed spotlight, which is upserted as one object; like defaults to
     * true.
     */
    fun likeSpotlight(
        tribeId: Long = Hawk.get("active_tribe", -1L),
        spotlightId: Long, like: Boolean = true, onError: (String) -> Unit, onSuccess: () -> Unit = {}
    ) {
        val disposable = RestClientProtected.likeSpotlight(tribeId, spotlightId, like)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { spotlightResponse -> mSpotlightDao.createOrUpdateObjectFromJson(Spotlight::class.java, spotlightResponse.toString()) },
                { error -> onError(error.message.toString()) },
                { onSuccess() }
            )
        addCall(disposable)
    }

    /**
     * Each element of the returned array is stored as a Profile, and the stored profile is added
     * to the spotlight's likes. onSuccess is called once after the loop, even for an empty array.
     * Unlike the other methods, it is called from the item callback, not on completion.
     */
    fun getSpotlightLikes(tribeId: Long = Hawk.get("active_tribe", -1L),
                          spotlightId: Long, onError: (String) -> Unit = {}, onSuccess: () -> Unit = {}
    ) {
        val disposable = RestClientProtected.getSpotlightLikes(tribeId, spotlightId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { array ->
                    for (element in array.asJsonArray) {
                        val profile = mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, element.toString())
                        mSpotlightDao.addProfileToSpotlightLikes(spotlightId, profile)
                    }
                    onSuccess()
                },
                { error ->
                    onError(error.message.toString())
                    error.printStackTrace()
                })

        addCall(disposable)
    }
}
