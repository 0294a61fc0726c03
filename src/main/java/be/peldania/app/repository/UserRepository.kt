/*
 * Runs the user-facing auth and profile REST calls and keeps local state in step with the results.
 * Calls through RestClientUnProtected start a login; those through RestClientProtected run after
 * an access token is saved. Each fetched user JSON is written to Realm through mUserDao. The
 * active tribe, language, profile and theme color are mirrored into Hawk keys. Every subscription
 * observes on the Android main thread, so callbacks can touch UI, and its disposable is handed to
 * addCall from BaseRepository.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.UserDao
import be.peldania.app.data.dao.userDao
import be.peldania.app.data.model.User
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.manager.HawkManager
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.networking.RestClientUnProtected

import com.crashlytics.android.Crashlytics
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

/**
 * Repository that handles User objects.
 */
class UserRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    /**
     * The DAO is bound to the Realm given to the constructor, which defaults to a fresh
     * Realm.getDefaultInstance(), so reads and writes go through that one instance.
     */
    private val mUserDao: UserDao = realm.userDao()
    /**
     * Used only after a login succeeds, to register this device for notifications.
     */
    private val mNotificationRepository = NotificationRepository()


    /**
     * Get the current user as RealmLiveData.
     */
    fun findCurrentUserLive(): RealmLiveData<User> {
        // The current user is whatever record the DAO returns first; no id is passed, so the store
        // is expected to hold one user.
        return mUserDao.findFirstLive()
    }

    /**
     * Get the current user.
     */
    fun findCurrentUser(): User? {
        return mUserDao.findFirst()
    }

    /**
     * Only signals whether the code request succeeded; failures go to onError as text and are also
     * reported to Crashlytics.
     */
    fun requestLoginCode(email: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        val disposable = RestClientUnProtected.requestLoginCode(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess()
                }, {
                    // Kotlin's toString() on a null message yields the text "null", so onError
                    // always receives a non-null string.
                    onError(it.message.toString())
                    Crashlytics.logException(it)
                })
        addCall(disposable)
    }

    /**
     * Same shape as requestLoginCode, but checks a phone number; onSuccess carries no result, so
     * the existence answer is only expressed through success or error.
     */
    fun requestCheckPhone(phone: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        val disposable = RestClientUnProtected.checkIfPhoneExists(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess()
                }, {
                    onError(it.message.toString())
                    Crashlytics.logException(it)
                })
        addCall(disposable)
    }

    /**
     * The token from login is saved before getUser() runs inside switchMap, so the protected
     * request can use it. onSuccess is wired to onComplete, so it fires once the stream finishes,
     * after the user has been stored. Unlike the code request, errors here are not sent to
     * Crashlytics.
     */
    fun verifyLoginCode(email: String, code: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        val disposable = RestClientUnProtected.login(email, code)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { token ->
                    RestClientProtected.saveAccessToken(token)
                    RestClientProtected.getUser()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    val u = mUserDao.createOrUpdateObjectFromJson(User::class.java, user.toString())
                    //check if no pick tribe, set first
                    if (!Hawk.contains("active_tribe"))
                        // Runs only when no tribe was picked yet, so a choice stored earlier
                        // survives later logins.
                        Hawk.put("active_tribe", u.tribes.first()?.id)
                    //save current active tribe, handle if not exist
                    val active_tribe = u.tribes.find {
                        // If the stored id matches none of the user's tribes, the result is null
                        // and hideChat falls back to false.
                        it.id == Hawk.get("active_tribe")
                    }
                    HawkManager.hideChat = active_tribe?.hide_chat ?: false
                    val active_language = u.tribes.find {
                        it.id == Hawk.get("active_tribe")
                    }
                    // Same lookup by stored id as above; a null tribe stores a null language.
                    Hawk.put("LANGUAGE", active_language?.language)
                    val active_profile = u.tribes.find {
                        // The profile and theme color use isActiveTribe() rather than the stored
                        // "active_tribe" id.
                        it.isActiveTribe()
                    }
                    Hawk.put("current_profile", active_profile?.profile?.id)
                    //set theme color
                    val color = u.tribes.find {
                        it.isActiveTribe()
                    }?.primary_color
                    Hawk.put("theme_color", color)

                    // Errors from device registration go to the same onError as the login itself.
                    mNotificationRepository.addDevice(HawkManager.deviceId, onError)
                }, {
                    onError(it.message.toString())
                }, {
                    onSuccess()
                })
        addCall(disposable)
    }

    /**
     * Same flow as verifyLoginCode, starting from an AD token. The switchMap lambda's token
     * shadows the parameter and refers to the token returned by loginWithAD.
     */
    fun loginWithAD(token: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        val disposable = RestClientUnProtected.loginWithAD(token)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { token ->
                    RestClientProtected.saveAccessToken(token)
                    RestClientProtected.getUser()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    val u = mUserDao.createOrUpdateObjectFromJson(User::class.java, user.toString())
                    //check if no pick tribe, set first
                    if (!Hawk.contains("active_tribe"))
                        Hawk.put("active_tribe", u.tribes.first()?.id)
                    //save current active tribe, handle if not exist
                    val active_tribe = u.tribes.find {
                        it.id == Hawk.get("active_tribe")
                    }
                    HawkManager.hideChat = active_tribe?.hide_chat ?: false
                    val active_language = u.tribes.find {
                        it.id == Hawk.get("active_tribe")
                    }
                    Hawk.put("LANGUAGE", active_language?.language)
                    val active_profile = u.tribes.find {
                        it.isActiveTribe()
                    }
                    Hawk.put("current_profile", active_profile?.profile?.id)
                    //set theme color
                    val color = u.tribes.find {
                        it.isActiveTribe()
                    }?.primary_color
                    Hawk.put("theme_color", color)

                    mNotificationRepository.addDevice(HawkManager.deviceId, onError)
                }, {
                    onError(it.message.toString())
                }, {
                    onSuccess()
                })
        addCall(disposable)
    }

    /**
     * Same flow, starting from a Firebase token, but unlike the email and AD logins it does not
     * write the "LANGUAGE" key.
     */
    fun verifyPhoneCode(token: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        val disposable = RestClientUnProtected.loginWithFirebase(token)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { token ->
                    RestClientProtected.saveAccessToken(token)
                    RestClientProtected.getUser()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    val u = mUserDao.createOrUpdateObjectFromJson(User::class.java, user.toString())
                    //check if no pick tribe, set first
                    if (!Hawk.contains("active_tribe"))
                        Hawk.put("active_tribe", u.tribes.first()?.id)
                    //save current active tribe, handle if not exist
                    val active_tribe = u.tribes.find {
                        it.id == Hawk.get("active_tribe")
                    }
                    HawkManager.hideChat = active_tribe?.hide_chat ?: false
                    val active_profile = u.tribes.find {
                        it.isActiveTribe()
                    }
                    Hawk.put("current_profile", active_profile?.profile?.id)
                    //set theme color
                    val color = u.tribes.find {
                        it.isActiveTribe()
                    }?.primary_color
                    Hawk.put("theme_color", color)

                    mNotificationRepository.addDevice(HawkManager.deviceId, onError)
                }, {
                    onError(it.message.toString())
                }, {
                    onSuccess()
                })
        addCall(disposable)
    }

    /**
     * Goes through RestClientProtected rather than the unprotected client, and failures are not
     * logged to Crashlytics.
     */
    fun requestConnectCode(email: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        val disposable = RestClientProtected.requestConnectCode(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess()
                }, {
                    onError(it.message.toString())
                })
        addCall(disposable)
    }

    fun verifyConnectCode(email: String, code: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        // After connecting, the user is fetched again and stored. The Hawk settings are not
        // touched, and no device is registered.
        val disposable = RestClientProtected.connectAccount(email, code)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap {
                    RestClientProtected.getUser()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    mUserDao.createOrUpdateObjectFromJson(User::class.java, user.toString())
                }, {
                    onError(it.message.toString())
                }, {
                    onSuccess()
                })
        addCall(disposable)
    }

    /**
     * Refetches the user with the saved token and reapplies the same Hawk settings as the email
     * login, without registering a device.
     */
    fun refreshUser(onError: (String) -> Unit, onSuccess: () -> Unit) {
        val disposable = RestClientProtected.getUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    val u = mUserDao.createOrUpdateObjectFromJson(User::class.java, user.toString())
                    //check if no pick tribe, set first
                    if (!Hawk.contains("active_tribe"))
                        Hawk.put("active_tribe", u.tribes.first()?.id)
                    //save current active tribe, handle if not exist
                    val active_tribe = u.tribes.find {
                        it.id == Hawk.get("active_tribe")
                    }
                    HawkManager.hideChat = active_tribe?.hide_chat ?: false
                    val active_language = u.tribes.find {
                        it.id == Hawk.get("active_tribe")
                    }
                    Hawk.put("LANGUAGE", active_language?.language)
                    val active_profile = u.tribes.find {
                        it.isActiveTribe()
                    }
                    Hawk.put("current_profile", active_profile?.profile?.id)
                    //set theme color
                    val color = u.tribes.find {
                        it.isActiveTribe()
                    }?.primary_color
                    Hawk.put("theme_color", color)
                    // Here onSuccess runs in onNext, once per emitted user, after the settings are
                    // stored. The completion handler is empty.
                    onSuccess()
                }, {
                    onError(it.message.toString())
                }, {
                })
        addCall(disposable)
    }

}
