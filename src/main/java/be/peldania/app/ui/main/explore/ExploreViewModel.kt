/*
 * Backs the explore screen with a single Realm instance that it shares with each repository it
 * builds and closes when the ViewModel is cleared. Its public fields are live Realm queries,
 * wrapped as LiveData, over tribes, the current profile, feed, spotlights, events, meet profiles,
 * activity and questions. The update, like and question methods start backend work through the
 * repositories and report back through the callbacks they are given. Several calls read the active
 * tribe id from Hawk at call time, so changing that stored value affects the next request.
 * onCleared disposes pending calls before closing the realm.
 */
package be.peldania.app.ui.main.explore

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.repository.ActivityItemRepository
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.EventRepository
import be.peldania.app.repository.FeedRepository
import be.peldania.app.repository.MeetRepository
import be.peldania.app.repository.QuestionRepository
import be.peldania.app.repository.SpotlightRepository
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

/**
 * The realm defaults to a fresh default instance, but an injected one is closed in onCleared too,
 * so the ViewModel owns whichever instance it receives.
 */
class ExploreViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    /**
     * All repositories are built on the same realm, so their queries and writes run against the
     * instance this class closes.
     */
    private val mSpotlightRepository = SpotlightRepository(realm)
    private val mMeetRepository = MeetRepository(realm)
    private val mChatRepository = ChatRepository(realm)
    private val mActivityRepository = ActivityItemRepository(realm)
    private val mQuestionRepository = QuestionRepository(realm)

    /**
     * These live queries are created in the constructor, so they are bound to the thread that
     * builds the ViewModel.
     */
    val tribes = realm.tribeDao().findAllLive()

    val activeTribe = MutableLiveData<Tribe>()

    val currentProfile = realm.profileDao().findCurrentProfileLive()
    val feedItems = FeedRepository.getFeedLive()
    val spotlights = mSpotlightRepository.getSpotlightsLive()
    val events = EventRepository.getEventsAfterTodayLive()
    val meetPeople = mMeetRepository.getMeetProfilesLive()
    val activityItemsLive: RealmResultsLiveData<ActivityItem> =
        mActivityRepository.getActivityForTribeLive()

    var allQuestions = mQuestionRepository.getAllProfileQuestionsLive()

    /**
     * Holds the openApp subscription so that it can be cancelled in onCleared.
     */
    var disposables = CompositeDisposable()

    // ============================= FEED ===================================

    fun updateFeed(onError: (String) -> Unit) {
        // The tribe id is read from Hawk on every call; -1L is passed when no active tribe has
        // been stored.
        FeedRepository.updateFeed(Hawk.get("active_tribe", -1L), onError)
    }

    fun likeFeed(
        feedItemId: Long,
        onError: (String) -> Unit = {},
        onSuccess: () -> Unit = {}
    ) {
        // The like flag is always true here, so this method can only like a feed item, never
        // unlike it.
        FeedRepository.likeFeed(Hawk.get("active_tribe", 0L), feedItemId, true, onError, onSuccess)
    }

    // ============================= ACTIVITY ===================================

    fun updateActivityForTribe(
        onError: (String) -> Unit, onSuccess: () -> Unit = {}
    ) {
        mActivityRepository.updateActivityForTribe(onError, onSuccess)
    }

    // ============================= SPOTLIGHTS ===================================

    fun updateSpotlights(onError: (String) -> Unit) {
        mSpotlightRepository.updateSpotlights { onError(it) }
    }

    fun likeSpotlight(
        spotlightId: Long,
        like: Boolean = true,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mSpotlightRepository.likeSpotlight(
            spotlightId = spotlightId,
            like = like,
            onError = { onError(it) },
            onSuccess = { onSuccess() })
    }

    // ============================= EVENTS ===================================

    fun updateEvents(onError: (String) -> Unit) {
        EventRepository.updateEvents { onError(it) }
    }

    // ============================= MEET ===================================

    fun updateMeetPeople(
        onError: (String) -> Unit, onSuccess: () -> Unit = {}
    ) {
        mMeetRepository.updateMeetProfiles(Hawk.get("active_tribe", -1L),
            onError = onError,
            onSuccess = onSuccess
        )
    }

    /**
     * Fetches the questions from the backend.
     * @param onError This gets called with the error when something goes wrong.
     */
    fun getQuestions(
        onError: (Throwable) -> Unit
    ) {
        mQuestionRepository.getQuestionFromBackend(
            onError = onError
        )
    }

    /**
     * This method does the following:
     *     1) find the chat for the given profile id
     *     2) if the chat was found, return it.
     *     3) otherwise a new chat gets created.
     */
    fun findChatForProfileId(
        profileId: Long,
        onError: (String) -> Unit,
        onSuccess: (chat: Chat) -> Unit = {}
    ) {
        // If a chat already exists, onSuccess runs at once with it and onError is never called;
        // only the creation path can report an error.
        val chat = mChatRepository.findChatWithProfileId(profileId)
        if (chat != null) {
            onSuccess.invoke(chat)
        } else {
            mChatRepository.createNewChat(profileId, onError, onSuccess)
        }
    }

    /**
     * The repositories are disposed first and the realm is closed last, so the live fields above
     * should not be read after this runs.
     */
    override fun onCleared() {
        super.onCleared()
        FeedRepository.disposeCalls()
        mSpotlightRepository.disposeCalls()
        EventRepository.disposeCalls()
        mMeetRepository.disposeCalls()
        mChatRepository.disposeCalls()
        mActivityRepository.disposeCalls()
        disposables.dispose()
        realm.close()
    }

    fun openApp() {
        // The result is observed on the main thread and only logged; a failure prints its stack
        // trace and is not reported to the caller.
        disposables.add(
            RestClientProtected.openApp(
                Hawk.get("active_tribe", -1L)
            ).observeOn(AndroidSchedulers.mainThread()
            ).subscribe({
                Log.d("App", "opened")
            }, { it.printStackTrace() })
        )
    }
}
