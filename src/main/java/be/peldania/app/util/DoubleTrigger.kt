package be.peldania.app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Emits the latest values of both sources as a pair whenever either one changes.
 */
class DoubleTrigger<A, B>(a: LiveData<A>, b: LiveData<B>) : MediatorLiveData<Pair<A?, B?>>() {
    init {
        // Only the changed source's value is fresh; the other side stays null until that source
        // first emits.
        addSource(a) { value = it to b.value }
        addSource(b) { value = a.value to it }
    }
}
