/*
 * Realm-persisted tribe state with a label, an icon string, an optional image and a nullable
 * deleted_at timestamp.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class State(@PrimaryKey var id : Long = -1,
                 var tribe_id: Long = -1,
                 var state : String = "",
                 var icon : String = "",
                 var image : String? = null,
                 var deleted_at : Long? = null
                 ) : RealmObject()
