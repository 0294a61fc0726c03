/*
 * Realm-persisted record that holds one answer string and links it to a tribe through tribe_id.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ProfileAnswer(@PrimaryKey var id : Long = -1,
                         var tribe_id: Long = -1,
                         var answer : String = ""
                         ) : RealmObject()
