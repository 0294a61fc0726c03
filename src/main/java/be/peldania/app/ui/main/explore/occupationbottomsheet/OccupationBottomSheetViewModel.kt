/*
 * Gives the occupation bottom sheet live views of the current profile and of all states, and sends
 * state refreshes and profile state changes on to the repositories. The Realm instance supplies
 * the profile query, while the two repositories handle states and updates, reporting failures
 * through onError callbacks.
 */
package be.peldania.app.ui.main.explore.occupationbottomsheet

import androidx.lifecycle.ViewModel

import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.State
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.repository.StateRepository

import io.realm.Realm

/**
 * With the default argument, a Realm instance is opened for each view model built without one.
 */
class OccupationBottomSheetViewModel(val realm: Realm = Realm.getDefaultInstance()): ViewModel() {

    var currentProfile: RealmLiveData<Profile> = realm.profileDao().findCurrentProfileLive()

    private val mStateRepository = StateRepository()
    private val mProfileRepository = ProfileRepository()

    val states: RealmResultsLiveData<State> = mStateRepository.getStatesLive()

    fun updateStates(onError: (String) -> Unit) {
        // onError is wrapped in a lambda that just forwards each message to the caller.
        mStateRepository.updateStates(onError = { onError(it) })
    }

    fun updateProfileState(stateId: Long, onError: (String) -> Unit) {
        mProfileRepository.updateProfileState(stateId, onError = onError)
    }
}
