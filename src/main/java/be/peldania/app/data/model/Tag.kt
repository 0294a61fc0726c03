/*
 * Realm-persisted tag text that belongs to a tribe through tribe_id and is keyed by id.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Tag(@PrimaryKey var id : Long = -1,
               var tribe_id: Long = -1,
               var tag : String = "") : RealmObject()
