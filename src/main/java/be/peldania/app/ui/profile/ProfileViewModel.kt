/*
 * Serves the profile screen by holding its own Realm instance and exposing live Realm queries for
 * the active tribe, the profile questions and a chosen profile. The tribe and question data are
 * created at construction, using the tribe id stored in Hawk under "active_tribe". The profile and
 * its activity appear only after setProfile, which also stores the id that visitProfile later
 * uses. The other methods pass onError and onSuccess callbacks to the repositories. The Realm is
 * closed in onCleared.
 */
package be.peldania.app.ui.profile

import androidx.lifecycle.ViewModel

import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Question
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.ActivityItemRepository
import be.peldania.app.repository.ChatRepository
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.repository.QuestionRepository

import com.orhanobut.hawk.Hawk

import io.realm.Realm

import okhttp3.MultipartBody

/**
 * The default parameter opens a new Realm instance for each view model, and onCleared closes it.
 */
class ProfileViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mProfileRepository = ProfileRepository()
    private val mChatRepository = ChatRepository()
    private val mActivityItemRepository = ActivityItemRepository()
    var currentProfileLive: RealmLiveData<Profile>? = null
    /**
     * This is resolved once from the tribe id stored at construction, so a later change to
     * "active_tribe" does not move it; getTribe reads the key again on every call.
     */
    var currentTribeLive: RealmLiveData<Tribe>
    var activityItemsLive: RealmResultsLiveData<ActivityItem>? = null
    /**
     * Remains 0 until setProfile is called.
     */
    private var profileId: Long = 0
    val questionsLive: RealmResultsLiveData<Question>

    init {
        val tribeDao = realm.tribeDao()
        // If no active tribe is stored, -1 is used as the id.
        currentTribeLive = tribeDao.findTribeByIdLive(Hawk.get<Long>("active_tribe", -1))
        questionsLive = QuestionRepository().getAllProfileQuestionsLive()
    }

    /**
     * Call this before reading currentProfileLive or activityItemsLive, or calling visitProfile or
     * updateProfileImage. Until then, those fields stay null and the stored id stays 0.
     */
    fun setProfile(profileId: Long) {
        currentProfileLive = realm.profileDao().findProfileByIdLive(profileId)
        activityItemsLive = mActivityItemRepository.getActivityForProfileLive(profileId)
        this.profileId = profileId
    }

    fun createChat(
        profileId: Long,
        onError: (errorMessage: String) -> Unit,
        onSuccess: (Chat) -> Unit = {}
    ) {
        mChatRepository.createNewChat(profileId, onError, onSuccess)
    }

    fun getTribe(): Tribe? {
        val tribeDao = realm.tribeDao()
        // Unlike the init block, this passes no default value when "active_tribe" is missing.
        return tribeDao.findTribeById(Hawk.get("active_tribe"))
    }

    fun getOwnTribeProfile(onError: (errorMessage: String) -> Unit, onSuccess: () -> Unit = {}) {
        mProfileRepository.updateProfilesInTribe(
            onError = onError,
            onSuccess = onSuccess
        )
    }

    /**
     * The profile's state id is sent, or -1 when no profile was set or its live value or state is
     * still null.
     */
    fun updateProfileImage(imagePart: MultipartBody.Part?, onError: (errorMessage: String) -> Unit) {
        mProfileRepository.updateProfileState(
            currentProfileLive?.value?.state?.id ?: -1,
            imagePart,
            onError
        )
    }

    /**
     * A new QuestionRepository is made for each call, and it uses the active tribe id, or -1 when
     * none is stored.
     */
    fun getQuestions(onError: (Throwable) -> Unit = {}, onSuccess: () -> Unit = {}) =
        QuestionRepository().getQuestionFromBackend(Hawk.get("active_tribe", -1),
            onError,
            onSuccess
        )

    /**
     * This takes an explicit id, separate from the one stored by setProfile.
     */
    fun updateActivityForProfile(
        profileId: Long,
        onError: (errorMessage: String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mActivityItemRepository.updateActivityForProfile(
            profileId,
            onError,
            onSuccess
        )
    }

    fun visitProfile() {
        mProfileRepository.visitProfile(profileId = profileId)
    }

    fun updateProfileBio(bio: String, onError: (errorMessage: String) -> Unit = {}) {
        mProfileRepository.updateProfileBio(bio, onError)
    }

    /**
     * After this, the live data built from this Realm should not be read.
     */
    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
