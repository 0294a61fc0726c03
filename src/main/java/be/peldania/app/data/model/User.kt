package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The logged-in user and the tribes it belongs to.
 */
open class User(
    @PrimaryKey var id: Long = -1,
    var tribes: RealmList<Tribe> = RealmList()
) : RealmObject()
