/*
 * Holds a token's type, expires_in lifetime, access string and refresh string as a Realm object
 * stored under the primary key id.
 */
package be.peldania.app.networking

import com.google.gson.annotations.Expose

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AccessToken : RealmObject() {

    @PrimaryKey
    var id: Int = 0

    @Expose
    var token_type: String? = null

    @Expose
    var expires_in: Long = 0

    @Expose
    var access_token: String? = null

    @Expose
    var refresh_token: String? = null

}
