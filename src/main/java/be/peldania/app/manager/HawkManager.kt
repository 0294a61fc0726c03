/*
 * Persists app flags in Hawk through Kotlin property delegates. Reading a delegated property calls
 * Hawk.get with its default, and writing stores the value or deletes the key when given null.
 * deviceId is not stored; it is read from OneSignal on every access.
 */
package be.peldania.app.manager

import com.onesignal.OSDeviceState
import com.onesignal.OneSignal
import com.orhanobut.hawk.Hawk
import kotlin.reflect.KProperty

object HawkManager {
    /**
     * Kept as a public constant so other code can refer to the same Hawk key as the delegate
     * below.
     */
    const val SAW_WALKTROUGH = "saw_walktrough"

    @JvmStatic
    var sawWalktrough: Boolean by HawkValueDelegate(SAW_WALKTROUGH, false)

    @JvmStatic
    var hideChat: Boolean by HawkValueDelegate("hide_chat", false)

    // OneSignal user id, or "-" when not available yet
    val deviceId: String
        get() = OneSignal.getDeviceState()?.userId ?: "-"


    class HawkValueDelegate<R, T>(private val key: String, private val defaultValue: T) {
        operator fun getValue(thisRef: R, property: KProperty<*>): T {
            return Hawk.get(key, defaultValue)
        }

        operator fun setValue(thisRef: R, property: KProperty<*>, newValue: T) {
            // Deleting on null makes the next read fall back to defaultValue.
            if (newValue != null) {
                Hawk.put(key, newValue)
            } else {
                Hawk.delete(key)
            }
        }
    }

    // Stores true as the presence of the key, false by removing it
    class HawkBooleanDelegate<R>(private val key: String) {
        operator fun getValue(thisRef: R, property: KProperty<*>): Boolean {
            return Hawk.contains(key)
        }

        operator fun setValue(thisRef: R, property: KProperty<*>, newValue: Boolean) {
            // A stored false would still read back as true because only presence is checked, so
            // false must delete the key.
            if (newValue) {
                Hawk.put(key, newValue)
            } else {
                Hawk.delete(key)
            }
        }
    }
}
