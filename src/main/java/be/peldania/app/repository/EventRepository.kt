package be.peldania.app.repository

import be.peldania.app.data.dao.EventDao
import be.peldania.app.data.dao.commentDao
import be.peldania.app.data.dao.eventDao
import be.peldania.app.data.model.Comment
import be.peldania.app.data.model.Event
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import io.realm.RealmResults

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Events of the active tribe ("active_tribe" in Hawk, read at each call). As an object, its Realm
 * belongs to the thread that first touches it: the main thread.
 */
object EventRepository : BaseRepository() {

    /**
     * A Realm is bound to its thread: every method here must run on the thread that first touched
     * this object.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    private val dao: EventDao = realm.eventDao()
    private val commentDao = realm.commentDao()

    /**
     * Read at each call, so switching tribes takes effect without rebuilding this object; -1 when
     * none is set.
     */
    private val activeTribe: Long
        get() = Hawk.get("active_tribe", -1L)

    /**
     * The results stay tied to the tribe active at this call; after a switch, call again.
     */
    fun getEventsLive(): RealmResultsLiveData<Event> = dao.getEventsInTribeLive(activeTribe)

    fun getEventsAfterTodayLive(): RealmResultsLiveData<Event> = dao.getEventsInTribeAfterTodayLive(activeTribe)

    fun getEventsAfterToday(): RealmResults<Event> = dao.getEventsInTribeAfterToday(activeTribe)

    /**
     * Events touching the range; both ends in seconds, as the events store them.
     */
    fun getEventsForSelectedDay(startDate: Long, endDate: Long): RealmResults<Event> =
        dao.findAllBetweenMilli(startDate, endDate, activeTribe)

    fun getEventsByQuery(query: String): RealmResults<Event> = dao.getEventsInTribeByQuery(query, activeTribe)

    fun getEventLive(eventId: Long): RealmLiveData<Event> = dao.getEventLive(eventId)

    /**
     * Stores the tribe's coming events (the backend's first page).
     */
    fun updateEvents(onError: (String) -> Unit) = addCall(
        RestClientProtected.getEventsInTribe(activeTribe)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observeOn brings the write to the main thread, the thread this object's Realm
                // belongs to.
                dao.createOrUpdateAllFromJson(Event::class.java, it.toString())
            }, {
                // A null message reaches onError as the text "null".
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    fun updateEvent(eventId: Long, onSuccess: () -> Unit, onError: (String) -> Unit) = addCall(
        RestClientProtected.getEventDetails(activeTribe, eventId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dao.createOrUpdateObjectFromJson(Event::class.java, it.toString())
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * The backend answers with the new comment, which is stored and added to the event.
     */
    fun commentOnEvent(eventId: Long, comment: String, onError: (String) -> Unit, onSuccess: () -> Unit) = addCall(
        RestClientProtected.commentOnEvent(activeTribe, eventId, comment)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The comment is stored first, and the managed copy it returns is what gets linked
                // to the event.
                dao.addCommentToEvent(commentDao.createOrUpdateObjectFromJson(Comment::class.java, it.toString()), eventId)
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * The backend answers with the event as it now stands for this user.
     */
    fun participateInEvent(eventId: Long, participate: Boolean, onError: (String) -> Unit, onSuccess: () -> Unit) = addCall(
        RestClientProtected.participateInEvent(activeTribe, eventId, participate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dao.createOrUpdateObjectFromJson(Event::class.java, it.toString())
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * Stores and returns the coming events having one of the labels (all events when empty);
     * suspends until the backend answers, and throws when the call fails.
     */
    suspend fun updateEventsFiltered(labelFilters: List<Int>): List<Event>? {
        val json = withContext(Dispatchers.IO) {
            // blockingFirst waits on the IO pool while the call runs on the io scheduler; a failed
            // call is rethrown from here.
            RestClientProtected.getEventsInTribeFiltered(activeTribe, labelFilters).blockingFirst()
        }
        // Back on Main before writing, as the Realm belongs to the main thread.
        return withContext(Dispatchers.Main) {
            // Each element is stored on its own; an empty array stores nothing and returns an
            // empty list.
            json.map { dao.createOrUpdateObjectFromJson(Event::class.java, it.toString()) }
        }
    }

    /**
     * Stores the events between the bounds (seconds) whose title holds query; a null bound or query
     * is left out.
     */
    fun updateEventsForDateRange(startDate: Long?, endDate: Long?, query: String?, onError: (String) -> Unit, onSuccess: () -> Unit) = addCall(
        RestClientProtected.getEventsByDateRangeOrQuery(activeTribe, startDate, endDate, query)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dao.createOrUpdateAllFromJson(Event::class.java, it.toString())
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * Stores the event a push notification carries.
     */
    fun addEventFromJson(json: JSONObject?) {
        // A null json becomes the text "null", which is not a JSON object.
        dao.createOrUpdateObjectFromJson(Event::class.java, json.toString())
    }
}
