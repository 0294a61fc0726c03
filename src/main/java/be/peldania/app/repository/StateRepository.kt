/*
 * Keeps the locally stored states of a tribe in step with the server and exposes them for reading.
 * updateStates fetches the tribe's states and, on the main thread, rewrites the stored set in a
 * single Realm transaction. getStatesLive and getStatesCount read through the same DAO. The tribe
 * defaults to the id saved under "active_tribe" in Hawk, or -1 when none is saved.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.StateDao
import be.peldania.app.data.dao.stateDao
import be.peldania.app.data.model.State
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

class StateRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    private val mStateDao: StateDao = realm.stateDao()

    fun updateStates(
        tribeId: Long = Hawk.get("active_tribe", -1),
        onComplete: () -> Unit = {},
        onError: (errorMessage: String) -> Unit,
    ) {
        val disposable = RestClientProtected.getStatesInTribe(tribeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                realm.executeTransaction {
                    //delete existing states, but not those sent again: deleting these would
                    //unlink them from the profiles that show them
                    val sent = result.map { state -> state.asJsonObject["id"].asLong }
                    // Stored states whose ids are missing from the response are removed, and the
                    // rest are then upserted, all in one commit. For example, stored ids 1, 2 and
                    // 3 with a response of 2, 3 and 4 delete only 1, update 2 and 3 in place, and
                    // create 4.
                    realm.where(State::class.java).findAll().filter { it.id !in sent }.forEach { it.deleteFromRealm() }

                    mStateDao.createOrUpdateAllFromJson(State::class.java, result.toString())
                }
            }, {
                it.printStackTrace()
                onError(it.message.toString())
            }, {
                onComplete()
            })
        addCall(disposable)
    }

    fun getStatesLive(tribeId: Int = Hawk.get("active_tribe", -1L).toInt()):
            RealmResultsLiveData<State> = mStateDao.findAllStatesInTribeLive(tribeId)

    fun getStatesCount(tribeId: Int = Hawk.get("active_tribe", -1L).toInt()): Int =
        mStateDao.countStatesInTribe(tribeId)
}
