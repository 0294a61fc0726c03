/*
 * Realm record with adjective and animal name lists, keyed by tribe_id, so there is one record per
 * tribe.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TotemNames(
    @PrimaryKey var tribe_id: Long = 0L,
    var adjectives: RealmList<TotemNameItem>? = RealmList(),
    var animals: RealmList<TotemNameItem>? = RealmList()
) : RealmObject()
