// Stand-in for Realm (io.realm.RealmList): a plain list; Gson fills it through its no-arg constructor.
package io.realm

class RealmList<E> : ArrayList<E>() {
    /**
     * Works unmanaged too; Realm throws there.
     */
    fun sort(fieldName: String): RealmResults<E> = RealmResults(null) { sorted(toList(), listOf(fieldName to Sort.ASCENDING)) }
}
