/*
 * Queries events per tribe, mostly skipping rows whose deleted_at is set and sorting by
 * start_date, as live data or as plain RealmResults. The range search keeps events that start or
 * end inside the inclusive range, or start before it and end after it. For range 100..200, events
 * 150..300, 50..250 and 50..150 match, but 50..90 does not. Comments are appended to an event
 * inside the base Dao transaction helper.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Comment
import be.peldania.app.data.model.Event
import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where
import org.joda.time.DateTime

class EventDao(db: Realm) : Dao<Event>(db) {

    fun where(): RealmQuery<Event> = db.where<Event>()

    fun getEventsInTribeLive(tribeId: Long) =
        where().equalTo("tribe_id", tribeId).equalTo("deleted_at", null as Long?).findAllAsync().sort("start_date", Sort.ASCENDING).asLiveData()

    // Event dates are stored in seconds
    fun getEventsInTribeAfterTodayLive(tribeId: Long) = where()
        .equalTo("tribe_id", tribeId)
        .greaterThan("end_date", DateTime.now().withTimeAtStartOfDay().millis / 1000)
        .equalTo("deleted_at", null as Long?)
        .findAllAsync()
        .sort("start_date", Sort.ASCENDING)
        .asLiveData()

    /**
     * The cutoff is local midnight in seconds, so midnight at 1,700,000,000,000 ms gives
     * 1,700,000,000. An event that ended earlier today still matches, and the async results can be
     * empty until Realm finishes loading them.
     */
    fun getEventsInTribeAfterToday(tribeId: Long): RealmResults<Event> =
        where().equalTo("tribe_id", tribeId).greaterThan("end_date", DateTime.now().withTimeAtStartOfDay().millis / 1000)
            .equalTo("deleted_at", null as Long?)
            .findAllAsync().sort("start_date", Sort.ASCENDING)

    /**
     * No deleted_at filter here, so an event whose deleted_at is set is still delivered.
     */
    fun getEventLive(eventId: Long) = where().equalTo("id", eventId).findFirstAsync().asLiveData()

    fun addCommentToEvent(comment: Comment, eventId: Long) = transaction {
        // If no event has this id, the !! throws and the comment is not added.
        val event = where().equalTo("id", eventId).findFirst()!!
        val comments = event.comments
        comments.add(comment)
        event.comments = comments
    }

    // Events that start in, end in, or span the whole range
    fun findAllBetweenMilli(startMilli: Long, endMilli: Long, tribeId: Long): RealmResults<Event> = where()
        .beginGroup()
        .between("start_date", startMilli, endMilli)
        .or()
        .beginGroup()
        .lessThan("start_date", startMilli)
        .greaterThan("end_date", endMilli)
        .endGroup()
        .or()
        .between("end_date", startMilli, endMilli)
        .endGroup()
        .equalTo("tribe_id", tribeId)
        .equalTo("deleted_at", null as Long?)
        .findAll().sort("start_date", Sort.DESCENDING)

    /**
     * A null tribeId matches only events whose tribe_id is null, and the title match is a
     * case-insensitive substring test.
     */
    fun getEventsInTribeByQuery(query: String, tribeId: Long?): RealmResults<Event> =
        where().equalTo("tribe_id", tribeId).contains("title", query, Case.INSENSITIVE).equalTo("deleted_at", null as Long?).findAll()

    /**
     * Removes every Event, whatever its tribe or deleted_at value.
     */
    fun deleteAll() = transaction { db.delete(Event::class.java) }
}
