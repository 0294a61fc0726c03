/*
 * Backs the event detail screen with a live event and the current profile, and forwards update and
 * comment requests to EventRepository. A Realm instance is opened when the ViewModel is built,
 * passed to ProfileRepository, and closed in onCleared. The Realm therefore lives exactly as long
 * as this ViewModel.
 */
package be.peldania.app.ui.eventsdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import be.peldania.app.data.model.Event
import be.peldania.app.data.model.Profile
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.EventRepository
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.util.singleArgViewModelFactory

import io.realm.Realm

class EventsDetailViewModel(val eventId: Long) : ViewModel() {

    companion object {
        /**
         * Callers pass the event id to get a factory, and the provider then builds the ViewModel
         * with that id.
         */
        val factory: (Long) -> ViewModelProvider.NewInstanceFactory = singleArgViewModelFactory(::EventsDetailViewModel)
    }

    /**
     * This Realm is shared with ProfileRepository, so it must stay open until onCleared.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private val mProfileRepository: ProfileRepository = ProfileRepository(realm)

    var event: RealmLiveData<Event> = EventRepository.getEventLive(eventId)
    var currentProfile: RealmLiveData<Profile> = mProfileRepository.getCurrentProfileLive()

    /**
     * After a successful update, event is reassigned to a fresh LiveData before onSuccess runs, so
     * observers holding the earlier object keep that object.
     */
    fun updateEvent(onSuccess: () -> Unit, onError: (String) -> Unit) {
        EventRepository.updateEvent(eventId = eventId, onSuccess = {
            event = EventRepository.getEventLive(eventId)
            onSuccess.invoke()
        }, onError = onError)

    }

    /**
     * onSuccess defaults to doing nothing, so callers may pass only the error handler.
     */
    fun commentOnEvent(comment: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        EventRepository.commentOnEvent(eventId = eventId, comment = comment, onError = onError, onSuccess = onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
