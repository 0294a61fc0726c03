/*
 * Stores a label's text in Realm with its tribe_id, keyed by id.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Label(
        @PrimaryKey
        var id: Long = -1,
        var tribe_id: Long = -1,
        var label: String = "") : RealmObject() {
}
