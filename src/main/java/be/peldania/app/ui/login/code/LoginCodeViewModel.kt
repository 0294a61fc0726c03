/*
 * Verifies an email login code through a UserRepository that shares this view model's Realm.
 */
package be.peldania.app.ui.login.code

import androidx.lifecycle.ViewModel
import be.peldania.app.repository.UserRepository
import io.realm.Realm

class LoginCodeViewModel(private val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mUserRepository = UserRepository(realm)

    fun loginUserWithCode(email: String, code: String, onError: (error: String) -> Unit, onSuccess: () -> Unit) {
        mUserRepository.verifyLoginCode(email, code, onError, onSuccess)
    }

    /**
     * Cancels repository calls, then closes the Realm this view model opened or was given.
     */
    override fun onCleared() {
        super.onCleared()
        mUserRepository.disposeCalls()
        realm.close()
    }
}
