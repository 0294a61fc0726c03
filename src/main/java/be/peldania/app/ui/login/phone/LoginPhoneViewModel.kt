/*
 * Holds a UserRepository for the phone step, passes phone checks to it unchanged, and calls
 * disposeCalls when the ViewModel is cleared.
 */
package be.peldania.app.ui.login.phone

import androidx.lifecycle.ViewModel

import be.peldania.app.repository.UserRepository

class LoginPhoneViewModel : ViewModel() {
    private val mUserRepository: UserRepository = UserRepository()

    fun checkPhone(
            phone: String,
            onError: (error: String) -> Unit = {},
            onSuccess: () -> Unit
    ) {
        return mUserRepository.requestCheckPhone(phone, onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        mUserRepository.disposeCalls()
    }
}
