/*
 * Reads the stored User from the shared Realm, either once or as observable live data.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.User
import be.peldania.app.data.util.RealmLiveData

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.kotlin.where

class UserDao(db: Realm): Dao<User>(db) {
    private fun where(): RealmQuery<User> = db.where<User>()
    fun findFirstLive() = RealmLiveData<User>(where().findFirstAsync()!!)
    /**
     * Returns null when no User is stored.
     */
    fun findFirst() = where().findFirst()
}
