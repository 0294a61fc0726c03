/*
 * Reads the stored profiles of the active tribe as live Realm results and refreshes them from the
 * backend. The answer is written into the same Realm, so the live list updates by itself. The
 * write runs on the main thread (observeOn), so the Realm passed in should belong to that thread.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.ProfileDao
import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.Profile
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

/**
 * The people to meet: profiles of the active tribe ranked by the backend ("order").
 */
class MeetRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    private val mProfileDao: ProfileDao = realm.profileDao()

    /**
     * The tribe id is read from Hawk once, when this is called, and is -1 if none is stored. After
     * a tribe switch the list needs a new call.
     */
    fun getMeetProfilesLive(): RealmResultsLiveData<Profile> = mProfileDao.findMeetProfilesLive(Hawk.get("active_tribe", -1L))

    fun updateMeetProfiles(tribeId: Long, onError: (String) -> Unit, onSuccess: () -> Unit) = addCall(
        RestClientProtected.getMeetInTribe(tribeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each profile in the answer is created or updated. onSuccess runs only after the
                // write.
                mProfileDao.createOrUpdateAllFromJson(Profile::class.java, it.toString())
                onSuccess()
            }, {
                // A null message becomes the text "null" here.
                onError(it.message.toString())
                it.printStackTrace()
            })
    )
}
