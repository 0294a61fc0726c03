/*
 * Keeps the stored profiles of the active tribe in sync with the server and exposes them as live
 * queries. Each method reads the active tribe id from Hawk under "active_tribe", calls
 * RestClientProtected, switches to the main thread, and writes the returned JSON into Realm
 * through the profile DAO. Every subscription is handed to addCall from BaseRepository. Screens
 * then read the results through the live-data getters instead of callback values.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.Profile
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import okhttp3.MultipartBody

/**
 * Handles all tasks concerning profiles
 */
class ProfileRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    /**
     * The DAO writes inside the subscribe callbacks, which run on the main thread. Realm instances
     * are bound to the thread that opened them, so this realm must have been opened on the main
     * thread.
     */
    private val mProfileDao = realm.profileDao()

    fun updateProfilesInTribe(
        reset: Boolean = true,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        // This method falls back to tribe 0 when no tribe is set, while the other update methods
        // fall back to -1.
        val tribe: Long = Hawk.get("active_tribe", 0L)

        //Reset the date
        if (reset)
            // The key is per tribe, so tribe 7 uses "first_profile_batch7". A value of 0 makes the
            // next request pass 0 as firstBatchDate.
            Hawk.put("first_profile_batch$tribe", 0L)

        //Retrieve the correct "first batch" time. 0 will be default
        val firstBatchDate: Long = Hawk.get("first_profile_batch$tribe", 0L)

        val disposable = RestClientProtected.getProfilesInTribe(tribe, firstBatchDate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                mProfileDao.createOrUpdateAllFromJson(Profile::class.java, json.toString())
                // The timestamp is in seconds, so 1234567 ms is stored as 1234. It is saved only
                // after the DAO write and becomes firstBatchDate on the next call with reset set
                // to false.
                Hawk.put("first_profile_batch$tribe", System.currentTimeMillis() / 1000)
                onSuccess()
            }, {
                it.printStackTrace()
                // A throwable without a message reaches onError as the text "null".
                onError(it.message.toString())
            })

        addCall(disposable)
    }

    /**
     * Visits the profile of user [profileId] that is in [tribeId]
     */
    fun visitProfile(tribeId: Long = Hawk.get("active_tribe", -1), profileId: Long) {
        // A failed visit is only printed; the profile shown stays as stored.
        var disposable = RestClientProtected.visitProfile(tribeId, profileId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, it.toString())
            }, { it.printStackTrace() })

        addCall(disposable)
    }

    /**
     * The tribe id is read once, so the returned results keep that tribe's filter even if the
     * active tribe changes later.
     */
    fun getProfilesLive(): RealmResultsLiveData<Profile> {
        val activeTribeId = Hawk.get<Long>("active_tribe")
        return mProfileDao.findAllInTribeLive(activeTribeId)
    }

    fun getOwnTribeProfile(
        tribeId: Long = Hawk.get<Long>("active_tribe", -1),
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ){
        // onSuccess is tied to completion, not to each emission, so it runs after the profile is
        // stored and never after an error.
        val disposable = RestClientProtected.getOwnTribeProfile(tribeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, it.toString())
            },{
                onError(it)
            },{
                onSuccess()
            })
        addCall(disposable)
    }

    /**
     * The defaults -1 and null are forwarded unchanged. There is no success callback, so callers
     * see the new state only through the live data.
     */
    fun updateProfileState(
        stateId: Long = -1,
        imagePart: MultipartBody.Part? = null,
        onError: (String) -> Unit
    ) {
        val tribe: Long = Hawk.get("active_tribe", -1L)
        val disposable = RestClientProtected
            .updateProfileState(tribe, stateId, imagePart)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, json.toString())
            }, {
                onError(it.message.toString())
            }, {
            })
        addCall(disposable)
    }

    fun updateProfileTotem(
        totem: String,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        val tribe: Long = Hawk.get("active_tribe", -1L)
        addCall(
            RestClientProtected.updateProfileTotem(tribe, totem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // onSuccess runs after the write, so live observers already hold the new
                    // totem.
                    mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, it.toString())
                    onSuccess()
                }, {
                    onError(it.message.toString())
                    it.printStackTrace()
                })
        )
    }

    fun updateProfilePhoneNumber(
        phone: String,
        onError: (String) -> Unit = {},
        onSuccess: () -> Unit = {}
    ) {
        val tribe: Long = Hawk.get("active_tribe", -1L)
        addCall(
            RestClientProtected.updateProfilePhone(tribe, phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, it.toString())
                    onSuccess()
                }, {
                    onError(it.message.toString())
                    it.printStackTrace()
                })
        )
    }

    /**
     * Success has no callback here, so the new bio reaches the screen only through
     * getCurrentProfileLive.
     */
    fun updateProfileBio(bio: String, onError: (String) -> Unit) {
        val tribe: Long = Hawk.get("active_tribe", -1L)
        addCall(
            RestClientProtected.updateProfileBio(tribe, bio)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mProfileDao.createOrUpdateObjectFromJson(Profile::class.java, it.toString())
                }, {
                    onError(it.message.toString())
                    it.printStackTrace()
                })
        )
    }

    fun getCurrentProfileLive(): RealmLiveData<Profile> = mProfileDao.findCurrentProfileLive()
}
