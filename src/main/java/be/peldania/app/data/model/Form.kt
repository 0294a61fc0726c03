/*
 * Stores the form a feed item can link to, with its enabled and answered flags, button text, URL
 * and optional finish time.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Form(@PrimaryKey
                var id: Int = -1,
                var enabled: Boolean = false,
                var answered: Boolean = false,
                var button_text: String = "",
                var url: String = "",
                var finished_at: Long? = null,
): RealmObject() {
}
