/*
 * Holds the plan screen's state. Events and the active tribe come live from the repositories, and
 * a list of selected label ids drives the derived values. Those ids yield the tribe's matching
 * labels and an enabled flag, and a transformer refetches filtered events when the ids change.
 * Because Transformations.map only runs while observed, filteredEvents only updates while
 * filterEventsTransformer has an observer. The other methods pass dates, queries and callbacks
 * straight to EventRepository.
 */
package be.peldania.app.ui.main.plan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.Label
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.EventRepository
import be.peldania.app.repository.TribeRepository
import be.peldania.app.util.DoubleTrigger
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PlanViewModel(var realm: Realm = Realm.getDefaultInstance()) : ViewModel() {
    var events: RealmResultsLiveData<Event> = EventRepository.getEventsLive()
    /**
     * Receives failures from the filter fetch below. The default ignores them, so a caller must
     * assign it to see errors.
     */
    var onError: (String) -> Unit = {}

    private val tribeLive: RealmLiveData<Tribe> = TribeRepository.getActiveTribeLive()

    /**
     * Starts as an empty list, not null, so it equals previousFilter and the first emission does
     * not trigger a fetch.
     */
    private val _labelFilters = MutableLiveData<List<Int>?>(emptyList())
    val labelFilters: LiveData<List<Int>?>
        get() = _labelFilters

    fun setLabelFilters(labelIds: List<Int>) {
        // postValue applies the list later on the main thread, so labelFilters.value read right
        // after this call may still hold the old ids.
        _labelFilters.postValue(labelIds)
    }

    val currentLabelFilters: LiveData<List<Label>> = Transformations.map(DoubleTrigger(tribeLive, labelFilters)) {
        // Example: tribe labels with ids 1, 2 and 3 and filter ids [2, 3] give the labels 2 and 3.
        // A missing tribe or a null filter gives an empty list.
        it.first?.labels?.filter { label ->
            it.second?.contains(label.id.toInt()) == true
        } ?: emptyList()
    }

    val filtersEnabled: LiveData<Boolean> = Transformations.map(labelFilters) {
        // Both null and empty count as disabled.
        it?.isNotEmpty() == true
    }

    private val _filteredEvents = MutableLiveData<List<Event>?>()
    val filteredEvents: LiveData<List<Event>?>
        get() = _filteredEvents

    private var previousFilter = emptyList<Int>()

    // Reloads the filtered events only when the selected label filter actually changes
    val filterEventsTransformer: LiveData<Unit> = Transformations.map(labelFilters) {
        if (previousFilter == it) {
            return@map
        }
        previousFilter = it ?: emptyList()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Reads the current value of labelFilters instead of the mapped argument. The
                // result is posted to filteredEvents, and any exception's message goes to onError.
                val eventResultsFiltered = EventRepository.updateEventsFiltered(labelFilters = labelFilters.value ?: emptyList())
                _filteredEvents.postValue(eventResultsFiltered)
            } catch (e: Exception) {
                onError(e.localizedMessage)
            }
        }
    }

    fun updateEventsFromBackend(onError: (String) -> Unit) {
        EventRepository.updateEvents{ onError(it) }
    }

    fun updateEventsByDateRangeOrQueryFromBackend(
        startDate: Long? = null,
        endDate: Long? = null,
        query: String? = null,
        onError: (String) -> Unit = {},
        onSuccess: () -> Unit = {},
    ) {
        EventRepository.updateEventsForDateRange(
            startDate,
            endDate,
            query,
            onError,
            onSuccess
        )
    }

    fun getEventsForSelectedDay(startDate: Long, endDate: Long): RealmResults<Event> {
        return EventRepository.getEventsForSelectedDay(startDate, endDate)
    }

    fun getEventsAfterToday(): RealmResults<Event> {
        return EventRepository.getEventsAfterToday()
    }

    fun getEventsByQuery(query: String): RealmResults<Event> {
        return EventRepository.getEventsByQuery(query)
    }
}
