/*
 * Stores a feedback button in Realm with an on/off flag, optional text and an order that defaults
 * to Integer.MAX_VALUE.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FeedbackButton(
        @PrimaryKey
        var id: Int= -1,
        var enabled: Boolean = false,
        var text: String? = null,
        var order: Int? = Integer.MAX_VALUE
): RealmObject() {
}
