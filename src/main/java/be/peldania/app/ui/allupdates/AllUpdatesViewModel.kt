/*
 * The UI sets the filter state in two MutableLiveData. DoubleTrigger combines them, and from that
 * the class derives whether any filter is on and which of the active tribe's labels are chosen.
 * Filtering happens only while filterFeedItemsTransformer is observed, because Transformations.map
 * runs only with an active observer. Each run may launch a fetch in the main scope that writes
 * filteredFeedItems. onCleared cancels that scope, so a fetch still running is dropped.
 */
package be.peldania.app.ui.allupdates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.FeedItem
import be.peldania.app.data.model.Label
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.FeedRepository
import be.peldania.app.repository.TribeRepository
import be.peldania.app.util.DoubleTrigger
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The tribe's updates, and the same filtered by labels and/or unread ones, the filtered list asked
 * from the backend whenever the filter changes (as PlanViewModel does for events).
 */
class AllUpdatesViewModel : ViewModel() {
    val feedItems: RealmResultsLiveData<FeedItem> = FeedRepository.getFeedLive()
    var onError: (String) -> Unit = {}
    private val scope = MainScope()

    private val tribeLive: RealmLiveData<Tribe> = TribeRepository.getActiveTribeLive()

    private val _labelFilters = MutableLiveData<List<Int>?>(emptyList())
    val labelFilters: LiveData<List<Int>?>
        get() = _labelFilters

    private val _showOnlyUnread = MutableLiveData<Boolean?>(false)
    val showOnlyUnread: LiveData<Boolean?>
        get() = _showOnlyUnread

    fun setLabelFilters(labels: List<Int>) {
        _labelFilters.value = labels
    }

    fun setShowOnlyUnread(unread: Boolean?) {
        _showOnlyUnread.value = unread
    }

    private val filters = DoubleTrigger(labelFilters, showOnlyUnread)

    /**
     * Keeps the tribe's labels whose id is in the filter, in the tribe's order. For example,
     * labels 3, 5 and 8 with filter [5, 9] give only label 5. A missing tribe or a null filter
     * gives an empty list.
     */
    val currentLabelFilters: LiveData<List<Label>> = Transformations.map(DoubleTrigger(tribeLive, labelFilters)) {
        it.first?.labels?.filter { label -> it.second?.contains(label.id.toInt()) == true } ?: emptyList()
    }

    /**
     * True when at least one label is chosen or unread-only is on. Null values count as off.
     */
    val filtersEnabled: LiveData<Boolean> = Transformations.map(filters) {
        it.first?.isNotEmpty() == true || it.second == true
    }

    private val _filteredFeedItems = MutableLiveData<List<FeedItem>>()
    val filteredFeedItems: LiveData<List<FeedItem>>
        get() = _filteredFeedItems

    /**
     * The last filter acted on. It starts as null, so the first emission always gets through.
     */
    private var previousFilter: Pair<List<Int>, Boolean>? = null

    /**
     * Asks for the filtered updates when the filter changes; with no filter it posts an empty list,
     * on which AllUpdatesFragment shows the whole feed again.
     */
    val filterFeedItemsTransformer: LiveData<Unit> = Transformations.map(filters) {
        // Nulls are normalised so that (null, null) and ([], false) compare equal. Without this,
        // equal filters would trigger a new request.
        val filter = (it.first ?: emptyList()) to (it.second == true)
        // An emission equal to the last filter makes no new request.
        if (filter == previousFilter) return@map
        previousFilter = filter
        if (filter.first.isEmpty() && !filter.second) {
            _filteredFeedItems.postValue(emptyList())
            return@map
        }
        // Runs on the main thread. getFeedFiltered moves to IO itself, so assigning value here
        // happens on the main thread.
        scope.launch {
            try {
                _filteredFeedItems.value = FeedRepository.getFeedFiltered(filter.first, filter.second)
            } catch (e: Exception) {
                onError(e.localizedMessage ?: e.toString())
            }
        }
    }

    fun updateFeed(onError: (String) -> Unit) {
        // The tribe id defaults to -1 when no active tribe is stored.
        FeedRepository.updateFeed(Hawk.get("active_tribe", -1L), onError)
    }

    override fun onCleared() {
        scope.cancel()
    }
}
