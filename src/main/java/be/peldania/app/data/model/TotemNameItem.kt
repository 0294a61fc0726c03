/*
 * Realm object that wraps one title string so it can sit in RealmLists.
 */
package be.peldania.app.data.model

import io.realm.RealmObject

open class TotemNameItem(
    var title: String = ""
) : RealmObject()
