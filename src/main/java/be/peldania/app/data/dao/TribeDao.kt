/*
 * Reads Tribe rows from a Realm with no deletion or active-tribe filter. It offers synchronous
 * lookups that return rows or null, and asynchronous ones wrapped as live data.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults

class TribeDao(db: Realm) : Dao<Tribe>(db)  {

    private fun where(): RealmQuery<Tribe> {
        return db.where(Tribe::class.java)
    }

    fun findAll(): RealmResults<Tribe> {
        return where().findAll()
    }

    fun findAllLive(): RealmResultsLiveData<Tribe> {
        return where().findAllAsync().liveData()
    }

    fun findTribeById(tribe_id: Long): Tribe? {
        // Returns null when no tribe with this id is stored; otherwise returns the first match.
        return where().equalTo("id", tribe_id).findFirst()
    }

    fun findTribeByIdLive(tribe_id: Long): RealmLiveData<Tribe> {
        return where().equalTo("id", tribe_id).findFirstAsync().liveData()
    }

    fun findFirstLive(): RealmLiveData<Tribe?> {
        return where().findFirstAsync()!!.liveData()
    }

    fun findFirst(): Tribe? {
        return where().findFirst()
    }
}
