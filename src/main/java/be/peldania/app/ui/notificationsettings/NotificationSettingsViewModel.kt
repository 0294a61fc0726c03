/*
 * Passes notification-settings requests from the activity to NotificationRepository.
 */
package be.peldania.app.ui.notificationsettings

import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Device
import be.peldania.app.manager.HawkManager
import be.peldania.app.repository.NotificationRepository

class NotificationSettingsViewModel : ViewModel() {

    private val mNotificationRepository = NotificationRepository()

    /**
     * Gets the device by registering the stored device id through addDevice. The error callback
     * does nothing, so the caller gets no error report.
     */
    fun getDevice(onSuccess: (Device) -> Unit) {
        mNotificationRepository.addDevice(HawkManager.deviceId, { }, { onSuccess(it) })
    }

    fun saveSettings(device: Device, onError: (error: String) -> Unit, onSuccess: () -> Unit = { }) {
        mNotificationRepository.saveNotificationSettings(device, onError, onSuccess)
    }
}
