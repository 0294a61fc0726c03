/*
 * Shows a device's notification preferences as switches and saves edits. onCreate asks the view
 * model for the device. When the device arrives, the switches are filled and a detached copy is
 * taken with copyFromRealm, so its fields can be set outside a write transaction. Only then is the
 * save button given a listener, so save does nothing before the device loads. Saving copies the
 * switch states into that copy and sends it through the view model. It shows a snackbar on error
 * and closes the screen on success.
 */
package be.peldania.app.ui.notificationsettings

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import be.peldania.app.R
import be.peldania.app.data.model.Device
import be.peldania.app.extensions.snackbar

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_notification_settings.*

class NotificationSettingsActivity : AppCompatActivity() {

    private lateinit var mViewModel: NotificationSettingsViewModel
    // Holds an empty Device until the fetched one is copied in.
    var mDevice = Device()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)

        mViewModel = ViewModelProviders.of(this).get(NotificationSettingsViewModel::class.java).apply {
            getDevice {
                updateSwitches(it)
                mDevice = Realm.getDefaultInstance().use { realm -> realm.copyFromRealm(it) }

                ivSave.setOnClickListener {
                    mDevice.apply {
                        new_message = lsPersonalMessage.switchIsChecked
                        new_group_message = lsGroupMessage.switchIsChecked
                        new_document = lsDocuments.switchIsChecked
                        new_event = lsEvents.switchIsChecked
                        // The tribe-updates switch sets both tribe_update and new_feed, so the two
                        // always get the same value.
                        tribe_update = lsTribeUpdates.switchIsChecked
                        new_feed = lsTribeUpdates.switchIsChecked
                        new_spotlight = lsSpotlight.switchIsChecked
                    }

                    mViewModel.saveSettings(mDevice, { snackbar(it) }, { finish() })
                }
            }
        }

        ivBack.setOnClickListener { onBackPressed() }
    }

    private fun updateSwitches(device: Device?) {
        if (device == null) return

        lsPersonalMessage.switchIsChecked = device.new_message
        lsGroupMessage.switchIsChecked = device.new_group_message
        lsDocuments.switchIsChecked = device.new_document
        lsEvents.switchIsChecked = device.new_event
        // The switch is on only when both flags are true; for example, tribe_update true with
        // new_feed false shows it off.
        lsTribeUpdates.switchIsChecked = device.tribe_update && device.new_feed
        lsSpotlight.switchIsChecked = device.new_spotlight
    }
}
