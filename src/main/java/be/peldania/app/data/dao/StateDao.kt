/*
 * Reads State rows for a tribe from a Realm, skipping rows that have deleted_at set, either as
 * live results or as a one-off count.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.State
import be.peldania.app.data.util.RealmResultsLiveData

import io.realm.Realm

class StateDao(db: Realm) : Dao<State>(db) {

    private fun where() = db
        .where(State::class.java)
        .equalTo("deleted_at", null as Long?)

    /**
     * Find all states for tribe
     */
    fun findAllStatesInTribeLive(tribeId: Int): RealmResultsLiveData<State> {
        return where()
            .equalTo("tribe_id", tribeId)
            .equalTo("deleted_at", null as Long?)
            .findAllAsync()
            .liveData()
    }

    /**
     * Count all states for tribe
     */
    fun countStatesInTribe(tribeId: Int): Int {
        // Runs a synchronous query and counts the loaded results; a tribe with no states gives 0.
        return where()
            .equalTo("tribe_id", tribeId)
            .equalTo("deleted_at", null as Long?)
            .findAll()
            .size
    }
}
