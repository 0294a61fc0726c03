/*
 * Stores a device as a Realm object keyed by id, linking a player_id string to a profile. Each
 * notification-category flag defaults to true, and deleted_at stays null unless it is set.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Device (
    @PrimaryKey
    var id: Long = 0,
    var profile_id: Long = 0,
    var player_id: String = "",
    var new_event: Boolean = true,
    var new_message: Boolean = true,
    var new_document: Boolean = true,
    var new_group_message: Boolean = true,
    var tribe_update: Boolean = true,
    var new_feed: Boolean = true,
    var new_spotlight: Boolean = true,
    var updated_at: Long? = 0,
    var created_at: Long? = 0,
    var deleted_at: Long? = null
): RealmObject()
