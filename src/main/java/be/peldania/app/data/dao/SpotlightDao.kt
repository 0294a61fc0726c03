/*
 * Reads and updates non-deleted Spotlight rows in a Realm. Every query starts from where(), which
 * drops rows whose deleted_at is set. deleteUnUpdated removes local spotlights that are missing
 * from a server JSON array.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Spotlight
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import com.google.gson.JsonArray
import com.orhanobut.hawk.Hawk

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort

class SpotlightDao(db: Realm) : Dao<Spotlight>(db) {

    fun where(): RealmQuery<Spotlight> {
        return db
            .where(Spotlight::class.java)
            .equalTo("deleted_at", null as Long?)
    }

    /**
     * When no tribe id is passed, the id stored under active_tribe is used, or -1 if none is
     * stored; the newest spotlights come first.
     */
    fun getSpotlightsInTribeLive(tribeId: Long = Hawk.get("active_tribe", -1L)): RealmResultsLiveData<Spotlight> {
        return where()
            .equalTo("tribe_id", tribeId)
            .equalTo("deleted_at", null as Long?)
            .sort("created_at", Sort.DESCENDING)
            .findAllAsync()
            .liveData()
    }

    fun addProfileToSpotlightLikes(spotlightId: Long, profile: Profile) {
        val spotlight = where().equalTo("id", spotlightId).findFirst()
        transaction {
            spotlight?.let {
                val likers = spotlight.likers
                // A null likers list makes this comparison false, so nothing is added; a profile
                // that is already present is not added twice.
                if (likers?.contains(profile)==false){
                    likers.add(profile)
                    spotlight.likers = likers
                }
            }
        }
    }

    fun getSpotlightLive(spotlightId: Long): RealmLiveData<Spotlight> {
        return where()
            .equalTo("id", spotlightId)
            .findFirstAsync()
            .liveData()
    }

    fun deleteUnUpdated(spotlights: JsonArray?) {
        val spotlightsInDb = this.where().findAll()
        val deletedSpotlights: MutableList<Spotlight> = ArrayList()
        spotlightsInDb.map {
            // Collects each spotlight whose id appears in none of the array's id fields; for
            // example, local ids 1, 2 and 3 against JSON [1, 3] mark only 2.
            if (it.id !in spotlights!!.map { json -> json.asJsonObject.get("id").asLong }) {
                deletedSpotlights.add(it)
            }
        }
        deletedSpotlights.forEach { spotlight ->
            transaction {
                spotlight.deleteFromRealm()
            }
        }
    }
}
