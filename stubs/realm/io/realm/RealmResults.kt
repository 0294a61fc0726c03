// Stand-in for Realm (io.realm.RealmResults): a live list that re-runs its query after writes.
package io.realm

class RealmResults<E> internal constructor(private val clazz: Class<*>?, private val source: () -> List<E>) : AbstractList<E>() {
    private var rows = source()
    private var version = Store.version

    private fun rows(): List<E> {
        if (version != Store.version) {
            rows = source()
            version = Store.version
        }
        return rows
    }

    override val size get() = rows().size

    override fun get(index: Int) = rows()[index]

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = RealmResults(clazz) { sorted(source(), listOf(fieldName to sortOrder)) }

    /** [listener] is called on the main looper after each commit that changed the queried class. */
    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        // No looper check here; Realm throws on a thread without one.
        Store.listeners.add(Listener(clazz!!, this, listener) { listener.onChange(this) })
    }

    fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        Store.listeners.removeAll { it.target === this && it.callback === listener }
    }
}
