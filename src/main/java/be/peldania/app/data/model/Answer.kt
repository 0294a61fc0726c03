/*
 * A Realm record of one answer to a question in a tribe; ids and timestamps default to -1, and
 * selected defaults to false.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Answer (
    @PrimaryKey
    var id: Long = -1,
    var tribe_id: Long = -1,
    var question_id: Long = -1,
    var answer: String = "",
    var created_at: Long? = -1,
    var updated_at: Long? = -1,
    var selected: Boolean = false
): RealmObject()
