/*
 * Looks up the TotemNames row for a tribe in a Realm and returns the first match, loaded
 * asynchronously, as live data.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.TotemNames
import be.peldania.app.data.util.RealmLiveData

import io.realm.Realm
import io.realm.RealmQuery

class TotemNamesDao(db: Realm) : Dao<TotemNames>(db) {

    fun where(): RealmQuery<TotemNames> {
        return db.where(TotemNames::class.java)
    }

    fun findTotemNamesForTribeLive(tribeId: Long): RealmLiveData<TotemNames> {
        return where().equalTo("tribe_id", tribeId).findFirstAsync().liveData()
    }
}
