/*
 * Wraps EventRepository queries and refreshes for the events-on-a-day screen. It opens the default
 * Realm instance when constructed and closes it in onCleared.
 */
package be.peldania.app.ui.alleventsonday

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Event
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.EventRepository
import io.realm.Realm
import io.realm.RealmResults

class AllEventsOnDayViewModel(
    var realm: Realm = Realm.getDefaultInstance()
) : ViewModel() {

    val events: RealmResultsLiveData<Event> = EventRepository.getEventsLive()

    fun getEventsForDay(startDate: Long, endDate: Long): RealmResults<Event> =
        EventRepository.getEventsForSelectedDay(startDate, endDate)

    fun updateEvents(onError: (String) -> Unit) {
        // Refresh errors arrive as text and are passed straight to the caller's callback.
        EventRepository.updateEvents { onError(it) }
    }

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
