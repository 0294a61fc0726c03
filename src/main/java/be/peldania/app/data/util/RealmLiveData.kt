package be.peldania.app.data.util

import androidx.lifecycle.MutableLiveData

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmObject

/**
 * Emits the Realm object while observed and again after each change to it; an object that is not
 * (or no longer) in the database, such as an async result that found nothing, is never emitted.
 */
class RealmLiveData<T : RealmModel?>(private val realmObject: T) : MutableLiveData<T>() {

    /**
     * A deletion also reaches this listener; isValid keeps the deleted object from being emitted.
     */
    private val listener = RealmChangeListener<T> { if (RealmObject.isValid(it)) value = it }

    override fun onActive() {
        if (RealmObject.isValid(realmObject)) value = realmObject
        // Added on each activation and removed on deactivation, so at most one listener is
        // registered.
        RealmObject.addChangeListener(realmObject, listener)
    }

    override fun onInactive() {
        RealmObject.removeChangeListener(realmObject, listener)
    }
}
