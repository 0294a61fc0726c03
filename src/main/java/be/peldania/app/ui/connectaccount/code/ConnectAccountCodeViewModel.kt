/*
 * Forwards a code check to UserRepository over the default Realm instance and disposes the
 * repository's calls when the view model is cleared.
 */
package be.peldania.app.ui.connectaccount.code

import androidx.lifecycle.ViewModel
import be.peldania.app.repository.UserRepository
import io.realm.Realm

/**
 * Because every parameter has a default, Kotlin also generates the no-argument constructor that
 * the default provider factory needs.
 */
class ConnectAccountCodeViewModel(
    val realm: Realm = Realm.getDefaultInstance()
) : ViewModel() {

    private val mUserRepository = UserRepository(realm)

    fun connectAccountWithCode(
        email: String,
        code: String,
        onError: (String) -> Unit,
        onSuccess: () -> Unit
    ) {
        mUserRepository.verifyConnectCode(email, code, onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        mUserRepository.disposeCalls()
    }
}
