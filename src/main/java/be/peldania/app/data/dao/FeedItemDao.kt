/*
 * Serves feed items whose deleted_at is null, filtered by tribe with the newest published_at
 * first, as live data. It also appends comments to an item and keeps comments_count in step with
 * them.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Comment
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.util.RealmResultsLiveData
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.kotlin.where

class FeedItemDao(db: Realm) : Dao<FeedItem>(db) {

    fun where(): RealmQuery<FeedItem> = db.where<FeedItem>().equalTo("deleted_at", null as Long?)

    /**
     * With no argument the tribe comes from the Hawk key active_tribe, and -1L is used when that
     * key holds nothing.
     */
    fun getFeedInTribeLive(tribeId: Long = Hawk.get("active_tribe", -1L)): RealmResultsLiveData<FeedItem> =
        where().equalTo("deleted_at", null as Long?)
            .equalTo("tribe_id", tribeId)
            .equalTo("deleted_at", null as Long?)
            .sort("published_at", Sort.DESCENDING).findAllAsync().asLiveData()

    fun getSpecificFeedItemLive(feedItemId: Long) =
        where().equalTo("deleted_at", null as Long?)
            .equalTo("id", feedItemId)
            .findFirstAsync()
            .asLiveData()

    fun addCommentToFeedItem(feedItemId: Long, comment: Comment) = transaction {
        val feedItem = where().equalTo("id", feedItemId).findFirst()
        val comments = feedItem?.comments
        comments?.add(comment)
        // If no item matches, comments is null and this !! throws before the count changes.
        feedItem?.comments = comments!!
        // A null count is treated as 0, so null becomes 1 and 4 becomes 5.
        feedItem!!.comments_count = (feedItem.comments_count ?: 0) + 1
    }
}
