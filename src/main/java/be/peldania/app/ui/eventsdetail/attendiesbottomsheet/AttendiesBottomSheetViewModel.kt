/*
 * Holds the observed event LiveData, which is null until setEvent is called. Each call replaces it
 * with a new LiveData from EventRepository.
 */
package be.peldania.app.ui.eventsdetail.attendiesbottomsheet

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Event
import be.peldania.app.repository.EventRepository

class AttendiesBottomSheetViewModel : ViewModel() {

    var mEventLive: LiveData<Event>? = null

    fun setEvent(eventId: Long) {
        mEventLive = EventRepository.getEventLive(eventId)
    }
}
