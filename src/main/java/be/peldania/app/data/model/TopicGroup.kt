/*
 * Realm record of a labelled, typed entry with icon, image, tags and timestamps.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Because order is the primary key, two groups with the same order value cannot both be stored.
 */
open class TopicGroup(
    @PrimaryKey
    var order: Long = -1L,
    var icon: String = "",
    var image: String? = null,
    var label: String = "",
    var type: String = "",
    var tags: RealmList<Tag>? = RealmList(),
    var created_at: Long = 0L,
    var updated_at: Long = 0L,
    var deleted_at: Long? = null
) : RealmObject()
