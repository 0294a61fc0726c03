package be.peldania.app.ui.connectaccount.email

import androidx.lifecycle.ViewModel
import be.peldania.app.repository.UserRepository
import io.realm.Realm

/**
 * The Realm instance defaults to Realm.getDefaultInstance() and is passed to the repository.
 */
class ConnectAccountEmailViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mUserRepository = UserRepository(realm)

    /**
     * Request the connection code for the given [email].
     * Triggers [onSuccess] if everything went well. [onError] otherwise
     */
    fun requestConnectCode(
        email: String,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mUserRepository.requestConnectCode(email, onError, onSuccess)
    }


    override fun onCleared() {
        super.onCleared()
        // Disposes the repository's calls when the ViewModel is cleared.
        mUserRepository.disposeCalls()
    }

}
