/*
 * Supplies activity items for the active tribe or for one profile as live Realm results, and
 * refreshes them from the protected REST client. The active tribe id comes from Hawk under
 * "active_tribe", and is -1 when nothing is stored. An update fetches, switches to the main
 * thread, and writes the response through ActivityItemDao before calling onSuccess. Each
 * subscription goes into the base container, so disposeCalls can cancel pending updates.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.ActivityItemDao
import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

/**
 * By default it opens the default Realm on the constructing thread. The DAO and the main-thread
 * callbacks share that instance.
 */
class ActivityItemRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    private val mActivityItemDao = ActivityItemDao(realm)

    fun getActivityForTribeLive(): RealmResultsLiveData<ActivityItem> {
        val activeTribe = Hawk.get("active_tribe", -1L)
        return mActivityItemDao.findActivityForTribeLive(activeTribe)
    }

    fun getActivityForProfileLive(profileId: Long): RealmResultsLiveData<ActivityItem> {
        return mActivityItemDao.findActivityForProfile(profileId)
    }

    fun updateActivityForTribe(onError: (result: String) -> Unit, onSuccess: () -> Unit = {}) {
        val activeTribe = Hawk.get("active_tribe", -1L)
        // The response is handled on the main thread, where the DAO writes into the shared realm.
        // On failure, a null error message reaches onError as the text "null".
        addCall(RestClientProtected.getActivityForTribe(activeTribe)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->

                    mActivityItemDao.createActivitiesItemFromJson(response)
                    onSuccess()
                }) { error ->
                    onError(error.message.toString())
                    error.printStackTrace()
                })
    }

    fun updateActivityForProfile(profileId: Long, onError: (result: String) -> Unit, onSuccess: () -> Unit = {}) {
        val activeTribe = Hawk.get("active_tribe", -1L)
        // Profile activity is still scoped to the active tribe. The profileId goes into the
        // request and is also passed to the DAO with the response.
        addCall(RestClientProtected.getActivityForProfile(activeTribe, profileId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->

                    mActivityItemDao.createActivitiesItemFromJson(response, profileId)
                    onSuccess()
                }) { error ->
                    onError(error.message.toString())
                    error.printStackTrace()
                })
    }
}
