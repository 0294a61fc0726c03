/*
 * Reads the first stored user's first tribe from a Realm instance that the view model owns and
 * closes when it is cleared.
 */
package be.peldania.app.ui.login.tribewelcome

import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.userDao
import be.peldania.app.data.model.Tribe
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

/**
 * Defaults to the default Realm instance, and any instance passed in is also closed in onCleared.
 */
class LoginTribeWelcomeViewModel(
    private val realm: Realm = Realm.getDefaultInstance()
) : ViewModel() {

    interface LoginTribeWelcomeCallbacks {
        fun onError(message: String)
    }

    private var mListener: LoginTribeWelcomeCallbacks? = null
    private val mDisposables = CompositeDisposable()

    fun setListener(listener: LoginTribeWelcomeCallbacks) {
        mListener = listener
    }

    fun disposeCalls() {
        // Once disposed, the composite also disposes anything added to it later.
        mDisposables.dispose()
    }


    /**
     * Returns the first tribe of the first stored user, or null with no stored user or no
     * tribes.
     */
    fun getFirstUserTribe(): Tribe? = realm.userDao().findFirst()?.tribes?.firstOrNull()

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
