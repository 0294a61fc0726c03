/*
 * A Realm record of one attachment's file metadata, keyed by id, with optional width and height
 * and an MD5 string.
 */
package be.peldania.app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Attachment(
    @PrimaryKey
    var id: Long = -1,
    var type: String = "",
    var name: String = "",
    var mime: String = "",
    var width: Int? = 0,
    var height: Int? = 0,
    var file: String = "",
    var md5: String = "",
    var created_at: Long? = 0,
    var updated_at: Long? = 0
): RealmObject()
