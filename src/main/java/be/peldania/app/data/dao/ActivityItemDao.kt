/*
 * Reads and syncs activity items in Realm. Two live queries list a tribe's items or a profile's
 * items, newest update first. The import method upserts a received JSON array in one transaction
 * and attaches each item's nested event or feed item through their own DAOs. It then deletes
 * stored items for the same tribe or profile that the array no longer contains.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.util.RealmResultsLiveData

import com.google.gson.JsonArray
import com.orhanobut.hawk.Hawk

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort

class ActivityItemDao(db: Realm) : Dao<ActivityItem>(db) {

    fun where(): RealmQuery<ActivityItem> {
        return db.where(ActivityItem::class.java)
    }

    /**
     * Matches items of the tribe whose scope is "tribe" or empty; the query runs asynchronously
     * and is wrapped for observation.
     */
    fun findActivityForTribeLive(tribeId: Long): RealmResultsLiveData<ActivityItem> {
        return RealmResultsLiveData(
            where()
                .equalTo("tribe_id", tribeId)
                .and()
                .beginGroup()
                .equalTo("scope", "tribe")
                .or()
                .equalTo("scope", "")
                .endGroup()
                .sort("updated_at", Sort.DESCENDING)
                .findAllAsync()
        )
    }

    fun findActivityForProfile(profileId: Long): RealmResultsLiveData<ActivityItem> {
        return RealmResultsLiveData(
            where()
                .equalTo("profile_id", profileId)
                .and()
                .beginGroup()
                .equalTo("scope", "profile")
                .or()
                .equalTo("scope", "")
                .endGroup()
                .sort("updated_at", Sort.DESCENDING)
                .findAllAsync()
        )
    }

    /**
     * A profileId of -1, the default, means the items belong to the active tribe stored under the
     * active_tribe key rather than to a profile.
     */
    fun createActivitiesItemFromJson(jsonArray: JsonArray, profileId: Long = -1) {
        transaction {
            val fetchedIds = mutableListOf<Long>()

            jsonArray.forEach {
                // Elements whose model is JSON null are neither stored nor recorded, so any stored
                // copy of them is removed by the pruning below.
                if (it.asJsonObject["model"].toString() != "null") {

                    val createdItem = createOrUpdateObjectFromJson(ActivityItem::class.java, it.toString())

                    fetchedIds.add(createdItem.id)

                    when (createdItem.model_type) {
                        ActivityItem.MODEL_TYPE_EVENT -> {
                            createdItem.event = db.eventDao().createOrUpdateObjectFromJson(Event::class.java, it.asJsonObject["model"].toString())
                        }
                        ActivityItem.MODEL_TYPE_FEED -> {
                            createdItem.feed_item = db.feedItemDao().createOrUpdateObjectFromJson(FeedItem::class.java, it.asJsonObject["model"].toString())
                        }
                    }
                }
            }

            // Example: stored ids 1, 2 and 3 with fetched ids 2, 3 and 4 leave 1 to be deleted.
            // The scope filter of the live queries is not applied here, so items of every scope
            // are checked.
            val allItems = if (profileId == -1L) {
                where()
                    .equalTo("tribe_id", Hawk.get<Long>("active_tribe", -1))
                    .findAll()
            } else {
                where()
                    .equalTo("profile_id", profileId)
                    .findAll()
            }

            // Remove stored items that are no longer in the received list
            allItems.filter { !fetchedIds.contains(it.id) }.forEach { e -> e.deleteFromRealm() }
        }
    }

}
