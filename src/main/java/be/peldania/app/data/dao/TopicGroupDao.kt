/*
 * Reads TopicGroup rows from a Realm with no tribe or deletion filter, so every stored group is
 * visible. Finders return plain results, the first row, or live-data wrappers around asynchronous
 * queries.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.TopicGroup
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults

class TopicGroupDao(db: Realm) : Dao<TopicGroup>(db) {

    private fun where(): RealmQuery<TopicGroup> {
        return db.where(TopicGroup::class.java)
    }

    fun findAll(): RealmResults<TopicGroup> {
        return where().findAll()
    }

    fun findAllLive(): RealmResultsLiveData<TopicGroup> {
        return where().findAllAsync().liveData()
    }

    fun findFirstLive(): RealmLiveData<TopicGroup?> {
        return where().findFirstAsync()!!.liveData()
    }

    fun findFirstLiveByType(type: String): RealmLiveData<TopicGroup> {
        // Only the first group of the given type is returned, in the order Realm yields the rows.
        return where().equalTo("type", type).findFirstAsync()!!.liveData()
    }

    fun findFirst(): TopicGroup? {
        return where().findFirst()
    }

}
