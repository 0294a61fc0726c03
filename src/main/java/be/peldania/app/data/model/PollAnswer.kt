/*
 * Realm record for one poll option, its answered flag and profile count.
 */
package be.peldania.app.data.model

import io.realm.RealmObject

open class PollAnswer constructor(
    var id: Long = -1,
    var title: String = "",
    var answered: Boolean = false,
    var profiles_count: Int? = 0) : RealmObject()
