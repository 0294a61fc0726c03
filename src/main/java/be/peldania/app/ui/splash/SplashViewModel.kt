/*
 * Backs the splash screen: it checks whether the app needs an update, registers this device for
 * notifications, chooses the logged-in or logged-out route and can refresh the stored user. One
 * Realm instance is shared by the user and notification repositories. Their network calls and the
 * version request are disposed in onCleared, and the Realm is closed there as well.
 */
package be.peldania.app.ui.splash

import androidx.lifecycle.ViewModel

import be.peldania.app.manager.HawkManager
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.networking.RestClientUnProtected
import be.peldania.app.repository.NotificationRepository
import be.peldania.app.repository.UserRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

/**
 * Whatever Realm is passed in, or the default instance opened here, is closed in onCleared, so
 * callers must not keep using it after that.
 */
class SplashViewModel(
        val realm: Realm = Realm.getDefaultInstance()
) : ViewModel() {

    private val mUserRepository: UserRepository = UserRepository(realm)
    private val mNotificationRepository: NotificationRepository = NotificationRepository(realm)
    private val mDisposable = CompositeDisposable()

    fun checkVersion(onError: (String) -> Unit = {}, onSuccess: (String) -> Unit = {}) {
        mDisposable.add(RestClientUnProtected.checkVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // onSuccess fires only when an update is required and receives the store link;
                    // when no update is required, neither callback runs.
                    if (it["update_required"].asBoolean) {
                        onSuccess(it["android_play_store_link"].asString)
                    }
                }, {
                    onError(it.message.toString())
                    it.printStackTrace()
                }))

        // Device registration starts right after the version request is subscribed and does not
        // wait for its result.
        mNotificationRepository.addDevice(HawkManager.deviceId, onError = onError)
    }

    fun checkForActiveUser(onNoAccessToken: () -> Unit, onActiveUser: () -> Unit) {
        if (RestClientProtected.isLoggedIn()) {
            onActiveUser()
        } else {
            onNoAccessToken()
        }
    }

    fun refreshUserData(onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        mUserRepository.refreshUser(onError, onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        mUserRepository.disposeCalls()
        mNotificationRepository.disposeCalls()
        // Repository calls and the version request are disposed before the Realm closes, so no
        // pending work touches a closed instance.
        mDisposable.dispose()
        realm.close()
    }
}
