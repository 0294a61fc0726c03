/*
 * Passes login-code requests to a UserRepository built on a Realm instance that this model owns.
 */
package be.peldania.app.ui.login.email

import androidx.lifecycle.ViewModel

import be.peldania.app.repository.UserRepository

import io.realm.Realm

class LoginEmailViewModel(private val realm: Realm= Realm.getDefaultInstance()) : ViewModel() {

    private val mUserRepository = UserRepository(realm)

    fun requestCode(email: String, onError: (String)-> Unit, onSuccess: ()-> Unit) {
        mUserRepository.requestLoginCode(email, onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        mUserRepository.disposeCalls()
        // Dispose pending calls before closing the Realm they use.
        realm.close()
    }

}
