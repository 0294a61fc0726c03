/*
 * Reads Question rows from a Realm and returns query results wrapped as live data that observers
 * can watch.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Question
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import io.realm.Realm
import io.realm.RealmQuery

class QuestionDao(db: Realm) : Dao<Question>(db) {
    private fun where(): RealmQuery<Question> =
        db.where(Question::class.java)

    fun findAll(tribeId: Long): RealmResultsLiveData<Question> {
        // Only the given tribe's questions; rows with a deleted_at value are treated as removed.
        return where().equalTo("tribe_id", tribeId).equalTo("deleted_at", null as Long?).findAllAsync().liveData()
    }

    fun findQuestionById(questionId: Long): RealmLiveData<Question> {
        // Returns the first question with this id as it loads asynchronously; sorting by id only
        // matters if several stored rows share that id.
        return where().equalTo("id", questionId).sort("id").findFirstAsync().liveData()
    }
}
