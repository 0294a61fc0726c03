// Stand-in for Realm (io.realm.RealmObject): base class of every model.
package io.realm

/** A stored instance is the managed object itself; its flags are transient, so Gson skips them. */
abstract class RealmObject : RealmModel {
    @Transient internal var managed = false
    @Transient internal var deleted = false
    /** Query of a findFirstAsync() result that matched nothing (yet). */
    @Transient internal var pending: RealmQuery<*>? = null

    val isManaged: Boolean get() = managed

    val isValid: Boolean get() = !deleted && pending == null

    /**
     * No transaction or managed check here; Realm throws for both.
     */
    fun deleteFromRealm() = Store.delete(listOf(this))

    companion object {
        fun isValid(obj: RealmModel?) = (obj as? RealmObject)?.isValid == true

        /**
         * Calls [listener] on the main looper after each commit that changed the object's class. A
         * findFirstAsync() object that matched nothing is reported once as loaded, and reports its
         * query's first match once there is one.
         */
        @Suppress("UNCHECKED_CAST")
        fun <E : RealmModel?> addChangeListener(obj: E, listener: RealmChangeListener<E>) {
            val o = obj as RealmObject
            val l = Listener(o.javaClass, o, listener) { listener.onChange((o.pending?.findFirst() ?: o) as E) }
            Store.listeners.add(l)
            if (o.pending != null) Store.post(l)
        }

        fun <E : RealmModel?> removeChangeListener(obj: E, listener: RealmChangeListener<E>) {
            Store.listeners.removeAll { it.target === obj && it.callback === listener }
        }
    }
}
