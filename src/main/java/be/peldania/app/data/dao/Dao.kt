package be.peldania.app.data.dao

import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Base of the DAOs: writes go through [transaction], bound to the Realm the DAO was built on.
 */
abstract class Dao<T : RealmModel>(protected val db: Realm) {

    /**
     * Runs block in a write transaction; inside one already open on db it just runs, so DAO
     * writes can be nested.
     */
    fun <R> transaction(block: () -> R): R {
        // A nested call runs in the outer transaction and commits or rolls back with it, as
        // executeTransaction cannot start inside one already open.
        if (db.isInTransaction) return block()
        var result: R? = null
        // If block throws, the transaction is cancelled and the exception passes on to the caller.
        db.executeTransaction { result = block() }
        // The block has run before executeTransaction returns, so result holds its value; the cast
        // only turns R? back into R.
        @Suppress("UNCHECKED_CAST")
        return result as R
    }

    /**
     * Upserts by primary key, changing only the fields the JSON holds; returns the stored object.
     */
    fun createOrUpdateObjectFromJson(clazz: Class<T>, json: String): T = transaction { db.createOrUpdateObjectFromJson(clazz, json) }

    /**
     * Same as createOrUpdateObjectFromJson for each object of a JSON array.
     */
    fun createOrUpdateAllFromJson(clazz: Class<T>, json: String) = transaction { db.createOrUpdateAllFromJson(clazz, json) }

    /**
     * T needs a primary key; a stored row with that key takes obj's fields, and the managed copy
     * is returned.
     */
    fun copyOrUpdate(obj: T): T = transaction { db.copyToRealmOrUpdate(obj) }
}

/**
 * Same as asLiveData; both names are kept for callers.
 */
fun <T : RealmModel> RealmResults<T>.liveData() = RealmResultsLiveData(this)

fun <T : RealmModel> RealmResults<T>.asLiveData() = RealmResultsLiveData(this)

/**
 * T may be nullable, so a findFirst result can be wrapped as it comes.
 */
fun <T : RealmModel?> T.liveData() = RealmLiveData(this)

fun <T : RealmModel?> T.asLiveData() = RealmLiveData(this)
