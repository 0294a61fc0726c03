// Stand-in for Realm (io.realm.Realm, realm-android-library), whose native core does not run on a
// JVM host: an in-memory database shared by every Realm instance, written from the app's calls.
package io.realm

import android.content.Context
import com.google.gson.JsonParser
import java.io.Closeable
import java.util.IdentityHashMap

/**
 * Handle on the shared in-memory database; one per thread, like Realm's cached default instance,
 * so nested code on a thread sees the same open transaction.
 */
class Realm private constructor() : Closeable {

    var isInTransaction = false
        private set
    private var before: Map<Class<*>, List<List<Any?>>> = emptyMap()

    /** Handles open on this instance: getDefaultInstance adds one, close gives one back. */
    private var references = 0

    private val isClosed get() = references == 0

    private fun checkIfValid() = check(!isClosed) { "This Realm instance has already been closed, making it unusable." }

    /** The last handle's close closes this instance; the thread's next getDefaultInstance opens a new one. */
    override fun close() {
        if (references > 0 && --references == 0) instances.remove()
    }

    fun <E : RealmModel> where(clazz: Class<E>) = checkIfValid().let { RealmQuery(clazz) }

    private fun beginTransaction() {
        Store.lock.lock()
        isInTransaction = true
        before = Store.snapshot()
        Store.written.clear()
    }

    /** Ends the transaction; listeners of each class it wrote are called on the main looper. */
    private fun commitTransaction() {
        isInTransaction = false
        Store.version++
        Store.notifyChanged(before)
        Store.lock.unlock()
    }

    fun executeTransaction(block: (Realm) -> Unit) {
        checkIfValid()
        beginTransaction()
        try {
            block(this)
        } finally {
            // Commits even when the block throws; Realm cancels the transaction then and rethrows.
            commitTransaction()
        }
    }

    /**
     * Parses [json] as RestClient's Gson does; an object whose primary key is stored gets only the
     * fields present in the JSON (nested objects alike). Returns the stored object.
     */
    fun <E : RealmModel> createOrUpdateObjectFromJson(clazz: Class<E>, json: String): E {
        // No open-transaction check, unlike Realm, which throws when this runs outside one.
        val tree = JsonParser.parseString(json)
        return Store.upsert(Store.gson.fromJson(tree, clazz), tree.asJsonObject)
    }

    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, json: String) {
        JsonParser.parseString(json).asJsonArray.forEach { Store.upsert(Store.gson.fromJson(it, clazz), it.asJsonObject) }
    }

    /** Stores a copy of [obj] (and of the unmanaged objects it links), replacing the stored fields. */
    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = Store.upsert(obj, null)

    fun <E : RealmModel> copyFromRealm(obj: E): E = Store.detach(obj, IdentityHashMap())

    fun delete(clazz: Class<out RealmModel>) = Store.delete(Store.table(clazz).values.toList())

    fun deleteAll() = Store.deleteAll()

    companion object {
        private val instances = ThreadLocal.withInitial { Realm() }

        /**
         * Starts the process's database: the stored objects stay (as Realm's file would), the change
         * listeners of an earlier process (under Robolectric, an earlier test's App) are dropped.
         */
        fun init(context: Context) = Store.listeners.clear()

        fun setDefaultConfiguration(configuration: RealmConfiguration) {}

        fun getDefaultInstance(): Realm = instances.get()!!.also { it.references++ }
    }
}
