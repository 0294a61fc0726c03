/*
 * Gives LoginADFragment a login call that hands the code from the web sign-in to
 * UserRepository.loginWithAD.
 */
package be.peldania.app.ui.login.ad

import androidx.lifecycle.ViewModel
import be.peldania.app.repository.UserRepository

class LoginADViewModel : ViewModel() {

    private val mUserRepository = UserRepository()

    fun loginUser(token: String, onError: (error: String) -> Unit, onSuccess: () -> Unit) {
        mUserRepository.loginWithAD(token, onError, onSuccess)
    }

    /**
     * Cancels pending repository calls when the view model is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        mUserRepository.disposeCalls()
    }
}
