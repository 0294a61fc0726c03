package be.peldania.app.repository

import be.peldania.app.data.dao.FeedItemDao
import be.peldania.app.data.dao.commentDao
import be.peldania.app.data.dao.feedItemDao
import be.peldania.app.data.model.Comment
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClient
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Feed items (updates) of a tribe. As an object, its Realm belongs to the thread that first
 * touches it: the main thread.
 */
object FeedRepository : BaseRepository() {

    /**
     * Realm objects may only be used on the thread that opened them, which is why every write
     * below runs after observeOn(mainThread).
     */
    private val realm: Realm = Realm.getDefaultInstance()
    private val dao: FeedItemDao = realm.feedItemDao()
    private val commentDao = realm.commentDao()

    fun getFeedLive(): RealmResultsLiveData<FeedItem> = dao.getFeedInTribeLive()

    fun getSpecificFeedItemLive(feedItemId: Long): RealmLiveData<FeedItem> = dao.getSpecificFeedItemLive(feedItemId)

    /**
     * The answer is written on the main thread, where this Realm belongs; writing it from the
     * network thread would fail.
     */
    fun updateFeed(tribeId: Long, onError: (String) -> Unit) = addCall(
        RestClientProtected.getTribeFeedOfTribe(tribeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dao.createOrUpdateAllFromJson(FeedItem::class.java, it.toString())
            }, {
                // A throwable without a message reaches onError as the text "null".
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * The tribe's updates having one of the labels (any when empty), only unread ones when
     * [unread]; parsed but not stored, so the stored feed stays whole. Suspends until the backend
     * answers, and throws when the call fails.
     */
    suspend fun getFeedFiltered(labels: List<Int>, unread: Boolean): List<FeedItem> =
        withContext(Dispatchers.IO) {
            // blockingFirst waits on the IO dispatcher, so the main thread is never held; the JSON
            // is parsed back on the caller's context. The tribe is -1 when none is stored.
            RestClientProtected.getTribeFeedOfTribeFiltered(Hawk.get("active_tribe", -1L), unread, labels).blockingFirst()
        }.map { RestClient.getGson().fromJson(it, FeedItem::class.java) }

    /**
     * The backend answers with the item as it now stands, likes included.
     */
    fun likeFeed(tribeId: Long, feedItemId: Long, like: Boolean, onError: (String) -> Unit, onSuccess: () -> Unit = {}) = addCall(
        RestClientProtected.likeFeedItem(tribeId, feedItemId, like)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The whole item is overwritten, so the like count and own-like state come from
                // the backend, not from the request.
                dao.createOrUpdateObjectFromJson(FeedItem::class.java, it.toString())
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * The backend answers with the new comment, which is stored and added to the item.
     */
    fun commentOnFeed(tribeId: Long, feedItemId: Long, commentText: String, onError: (String) -> Unit, onSuccess: () -> Unit) = addCall(
        RestClientProtected.commentOnFeedItem(tribeId, feedItemId, commentText)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The comment is stored first so that the stored copy, not the parsed one, is
                // linked to the item.
                dao.addCommentToFeedItem(feedItemId, commentDao.createOrUpdateObjectFromJson(Comment::class.java, it.toString()))
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * Fetches one item of the active tribe; the backend marks it seen.
     */
    fun getFeedItem(feedItemId: Long, onSuccess: () -> Unit, onError: (String?) -> Unit) = addCall(
        RestClientProtected.getTribeFeedItem(Hawk.get("active_tribe", -1L), feedItemId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dao.createOrUpdateObjectFromJson(FeedItem::class.java, it.toString())
                onSuccess()
            }, {
                onError(it.message)
                it.printStackTrace()
            })
    )

    /**
     * Sends the chosen answers, then reloads the item holding the poll so its counts show.
     */
    fun answerPolls(feedItemId: Long, pollId: Long, answerIds: List<Long>, onError: (String?) -> Unit) {
        // The tribe is read once, so the answer and the reload both go to the same tribe even if
        // it changes meanwhile.
        val tribeId: Long = Hawk.get("active_tribe", -1L)
        addCall(
            RestClientProtected.answerPoll(tribeId, pollId, answerIds)
                .switchMap { RestClientProtected.getTribeFeedItem(tribeId, feedItemId) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dao.createOrUpdateObjectFromJson(FeedItem::class.java, it.toString())
                }, {
                    onError(it.message)
                    it.printStackTrace()
                })
        )
    }

    /**
     * Stores the item a push notification carries.
     */
    fun addFeedItemFromJson(json: JSONObject?) {
        // A null json reaches the dao as the text "null".
        dao.createOrUpdateObjectFromJson(FeedItem::class.java, json.toString())
    }
}
