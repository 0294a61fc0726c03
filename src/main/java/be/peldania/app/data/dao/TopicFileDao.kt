/*
 * Reads TopicFile rows from a Realm. Each query starts from where(), which keeps only rows whose
 * tribe_id equals the active_tribe value in Hawk. Finders return either plain results or live-data
 * wrappers around asynchronous Realm queries.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.TopicFile
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import com.orhanobut.hawk.Hawk

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults

class TopicFileDao(db: Realm) : Dao<TopicFile>(db) {

    private fun where(): RealmQuery<TopicFile> {
        return db.where(TopicFile::class.java)
            .equalTo("tribe_id", Hawk.get("active_tribe") as Long)
    }

    fun findAll(): RealmResults<TopicFile> {
        return where().findAll()
    }

    fun findAllLive(): RealmResultsLiveData<TopicFile> {
        return where().findAllAsync().liveData()
    }

    fun findFirstLive(): RealmLiveData<TopicFile?> {
        return where().findFirstAsync()!!.liveData()
    }

    fun findFirst(): TopicFile? {
        // Synchronous lookup that returns null when the active tribe has no files.
        return where().findFirst()
    }

    fun findTopicFileByIdLive(topicFileId: Long, tribeId: Long): RealmLiveData<TopicFile> {
        return where().equalTo("id", topicFileId).equalTo("tribe_id", tribeId).findFirstAsync().liveData()
    }

    fun findAllLiveForTribe(tribeId: Long): RealmResultsLiveData<TopicFile> {
        return where()
            .equalTo("tribe_id", tribeId)
            .equalTo("deleted_at", null as Long?)
            .findAllAsync().liveData()
    }
}
