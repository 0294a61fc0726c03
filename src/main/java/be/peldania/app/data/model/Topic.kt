/*
 * Realm record of a tribe's topic, linking its Tag and TopicFile objects through RealmLists.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor Realm needs, and
 * the class stays open for Realm's proxy subclass.
 */
open class Topic(
    @PrimaryKey
    var id: Long = -1L,
    var tribe_id: Long = -1L,
    var title: String = "",
    var image: String? = null,
    var icon: String? = "",
    var tags: RealmList<Tag>? = RealmList(),
    var type: String? = null,
    var updated_at: Long? = null,
    var created_at: Long? = null,
    var topic_files: RealmList<TopicFile>? = RealmList(),
    var deleted_at: Long? = null
) : RealmObject()
