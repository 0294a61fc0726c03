// Stand-in for Realm (io.realm.RealmChangeListener).
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
