/*
 * Wraps EventRepository for one event: setEvent stores a live query for the given id, and
 * participateInEvent sends the user's choice with the caller's callbacks.
 */
package be.peldania.app.ui.eventparticipation

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Event
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.EventRepository

class EventParticipationViewModel : ViewModel() {

    var eventLive: RealmLiveData<Event>? = null

    fun setEvent(eventId: Long) {
        eventLive = EventRepository.getEventLive(eventId)
    }

    fun participateInEvent(participate: Boolean, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        // The first repository parameter keeps its default value
        EventRepository.participateInEvent(
            eventId = eventLive?.value?.id ?: 0L,
            participate = participate,
            onError = onError,
            onSuccess = onSuccess
        )
    }

}
