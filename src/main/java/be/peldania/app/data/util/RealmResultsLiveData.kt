package be.peldania.app.data.util

import androidx.lifecycle.LiveData

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Emits the live results while observed and again after each change to their class.
 */
class RealmResultsLiveData<T : RealmModel>(private val results: RealmResults<T>) : LiveData<RealmResults<T>>() {

    private val listener = RealmChangeListener<RealmResults<T>> { value = it }

    override fun onActive() {
        // Emitted on each activation so a new observer gets the current results without waiting
        // for a change.
        value = results
        results.addChangeListener(listener)
    }

    override fun onInactive() {
        // Removed so the results stop notifying while nobody observes.
        results.removeChangeListener(listener)
    }
}
