/*
 * Realm record of one file that points to its topic and tribe by numeric ids, not object links.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Because id is the primary key, Realm refuses a second stored TopicFile with the same id.
 */
open class TopicFile(
    @PrimaryKey
    var id: Long = -1L,
    var topic_id: Long = -1L,
    var tribe_id: Long = -1L,
    var tags: RealmList<Tag>? = RealmList(),
    var name: String = "",
    var file: String? = null,
    var content: String? = null,
    var type: String = "",
    var updated_at: Long? = null,
    var created_at: Long? = null
) : RealmObject()
