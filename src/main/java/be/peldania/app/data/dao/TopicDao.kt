/*
 * Reads Topic rows from a Realm. where() limits them to rows without deleted_at that belong to the
 * tribe stored under active_tribe in Hawk. Each finder adds its own conditions to that base query
 * and returns either plain results or results wrapped as live data.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Topic
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import com.orhanobut.hawk.Hawk

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults

class TopicDao(db: Realm) : Dao<Topic>(db) {

    private fun where(): RealmQuery<Topic> {
        return db.where(Topic::class.java)
            .equalTo("deleted_at", null as Long?)
            .equalTo("tribe_id", Hawk.get("active_tribe") as Long)
    }

    fun findAll(): RealmResults<Topic> {
        return where().findAll()
    }

    fun findAllLive(): RealmResultsLiveData<Topic> {
        return where().findAllAsync().liveData()
    }

    fun findFirstLive(): RealmLiveData<Topic?> {
        return where().findFirstAsync()!!.liveData()
    }

    fun findFirst(): Topic? {
        return where().findFirst()
    }

    fun findTopicsByTypeLive(type: String): RealmResultsLiveData<Topic> {
        return where().equalTo("type", type).findAllAsync().liveData()
    }

    fun findTopicByIdLive(topicId: Long): RealmLiveData<Topic> {
        return where().equalTo("id", topicId).findFirstAsync().liveData()
    }

    fun findAllLiveForTribe(tribeId: Long): RealmResultsLiveData<Topic> {
        return where().equalTo("tribe_id", tribeId).findAllAsync().liveData()
    }

}
