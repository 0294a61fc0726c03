/*
 * Keeps the push-notification device and its settings in step between the server and the local
 * Realm store. The addDevice method fetches the server's current settings through getDevice and
 * then registers the device with those same settings. The saveNotificationSettings method sends a
 * caller-edited Device, and clearDevice unregisters the stored one. Each server response is
 * written back through the DAO, and results come back to callers on the Android main thread. The
 * tribe id is read from the Hawk key "active_tribe".
 */
package be.peldania.app.repository

import android.util.Log
import be.peldania.app.data.dao.DeviceDao
import be.peldania.app.data.dao.deviceDao
import be.peldania.app.data.model.Device
import be.peldania.app.networking.RestClientProtected
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.Realm

/**
 * Repository that registers, reads and clears the device used for push notifications and
 * stores its notification settings.
 *
 * @param realm database referred to the application realm.
 *
 * @see Realm
 */
class NotificationRepository(val realm: Realm = Realm.getDefaultInstance()) :
    BaseRepository() {

    /**
     * The DAO is built from the realm passed to the constructor, so every read and write here goes
     * through that one Realm instance.
     */
    private val mDeviceDao: DeviceDao = realm.deviceDao()

    /**
     * Looked up again on each access using the profile id stored in Hawk under "current_profile".
     * It is -1 when no id is stored, and it is null when the DAO finds no match.
     */
    private val device: Device?
        get() = mDeviceDao.getDevice(
            Hawk.get(
                "current_profile",
                -1L
            )
        )

    fun addDevice(playerId: String, onError: (String) -> Unit, onSuccess: (Device) -> Unit = { _ -> }) {
        // With no access token this returns at once and calls neither onError nor onSuccess.
        if (RestClientProtected.accessToken == null) return
        // If the fetch fails, getDevice supplies a default Device, so registration still goes
        // ahead with that object's default flag values.
        getDevice(playerId, onError) { device ->
            val activeTribeId: Long = Hawk.get("active_tribe", -1L)
            val observable = RestClientProtected
                .registerDevice(
                    tribeId = activeTribeId,
                    playerId = playerId,
                    new_event = device.new_event,
                    new_message = device.new_message,
                    new_document = device.new_document,
                    new_group_message = device.new_group_message,
                    new_spotlight = device.new_spotlight,
                    tribe_update = device.tribe_update,
                    new_feed = device.new_feed
                ).observeOn(AndroidSchedulers.mainThread())
            addCall(observable.subscribe({
                // The response is stored, and the persisted Device returned by the DAO is what the
                // caller receives.
                onSuccess(mDeviceDao.createOrUpdateObjectFromJson(Device::class.java, it.toString()))
            }, {
                it.printStackTrace()
                // A throwable with no message gives the text "null".
                onError(it.message.toString())
            }))
        }
    }

    /**
     * The subscription is returned rather than passed to addCall, so the caller owns its disposal.
     */
    fun clearDevice(onSuccess: () -> Unit): Disposable {
        val device = device
        val activeTribeId: Long = Hawk.get("active_tribe", -1L)
        // When no device is stored, an empty player id is sent.
        return RestClientProtected.clearDevice(tribeId = activeTribeId, playerId = device?.player_id ?: "")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.w("NotificationRepository", "Device cleared")
                onSuccess()
            }, {
                it.printStackTrace()
                // Failure also calls onSuccess, so the caller's follow-up runs whether or not the
                // server cleared the device.
                onSuccess()
            })
    }

    fun saveNotificationSettings(device: Device, onError: (String) -> Unit, onSuccess: () -> Unit = { }) {
        val activeTribeId: Long = Hawk.get("active_tribe")
        addCall(
            RestClientProtected
                .registerDevice(
                    tribeId = activeTribeId,
                    playerId = device.player_id,
                    new_event = device.new_event,
                    new_message = device.new_message,
                    new_document = device.new_document,
                    new_group_message = device.new_group_message,
                    new_spotlight = device.new_spotlight,
                    tribe_update = device.tribe_update,
                    new_feed = device.new_feed
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The stored copy is not passed on; onSuccess takes no arguments.
                    mDeviceDao.createOrUpdateObjectFromJson(Device::class.java, it.toString())
                    onSuccess()
                }, {
                    it.printStackTrace()
                    onError(it.message.toString())
                })
        )
    }

    // On failure a default device is passed to onSuccess instead of reporting an error.
    private fun getDevice(playerId: String, onError: (String) -> Unit, onSuccess: (Device) -> Unit = { _ -> }) {
        addCall(
            RestClientProtected.getDevice(
                activeTribeId = Hawk.get("active_tribe"),
                playerId = playerId
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(mDeviceDao.createOrUpdateObjectFromJson(Device::class.java, it.toString()))
                }, {
                    onSuccess(Device())
                })
        )
    }
}
