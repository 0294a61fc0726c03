/*
 * Shows the user's profile settings screen. Profile fields are filled from the view model's live
 * profile, and the totem row becomes tappable only when the active tribe allows totem name
 * changes. Buttons open notification settings, terms, account connection and a support mail
 * chooser, or log out. The support address is read once from the local Realm tribe chosen by the
 * "active_tribe" Hawk key, and an empty address hides the mail button. Each resume refetches the
 * own tribe profile and shows any error in a snackbar; bio edits go through a dialog that passes
 * the new text to the view model.
 */
package be.peldania.app.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.BuildConfig
import be.peldania.app.R
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.snackbar
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.connectaccount.ConnectAccountActivity
import be.peldania.app.ui.createtotem.CreateTotemActivity
import be.peldania.app.ui.notificationsettings.NotificationSettingsActivity
import be.peldania.app.ui.settings.customviews.ProfileActionButton
import be.peldania.app.ui.settings.customviews.ProfileDataRow
import be.peldania.app.ui.terms.TermsActivity
import com.orhanobut.hawk.Hawk
import io.realm.Realm

class SettingsActivity : AppCompatActivity() {

    private lateinit var mViewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        mViewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)

        // Null emissions are skipped, so the rows keep their last text until a profile exists.
        mViewModel.currentProfile.observe(this, Observer {
            if (it != null) {
                updateData(it)
            }
        })

        mViewModel.currentTribe.observe(this, Observer {
            if (it == null) {
                return@Observer
            }

            // Only the value 1 enables the totem editor. Any other value removes the click
            // listener and hides the arrow, so a tribe that loses the permission stops opening the
            // totem screen.
            if (it.can_change_totem_name == 1) {
                findViewById<ProfileDataRow>(R.id.edrTotem).isArrowVisible(true)
                findViewById<View>(R.id.totemClickContainer).setOnClickListener {
                    this.startActivity(Intent(this, CreateTotemActivity::class.java))
                }
            } else {
                findViewById<View>(R.id.totemClickContainer).setOnClickListener(null)
                findViewById<ProfileDataRow>(R.id.edrTotem).isArrowVisible(false)
            }
        })

        findViewById<ProfileActionButton>(R.id.pabLogout).setOnClickListener {
            RestClientProtected.logout()
        }

        findViewById<ProfileActionButton>(R.id.pabNotifications).setOnClickListener { startActivity(Intent(this, NotificationSettingsActivity::class.java)) }

        findViewById<TextView>(R.id.tvVersion).text = BuildConfig.VERSION_NAME

        findViewById<ProfileActionButton>(R.id.pabTerms).setOnClickListener {
            startActivity(Intent(this, TermsActivity::class.java))
        }

        findViewById<ProfileActionButton>(R.id.pabAddAccount).setOnClickListener {
            startActivity(Intent(this, ConnectAccountActivity::class.java))
        }

        // The support address is read once from a short-lived Realm instance that is closed right
        // after, so later tribe changes do not update the button. With no active tribe (default id
        // -1) or no match, the address is an empty string.
        val realm = Realm.getDefaultInstance()
        val tribeD = realm.tribeDao()
        val tribeId = Hawk.get<Long>("active_tribe", -1)
        val tribe = tribeD.findTribeById(tribeId)
        val supportEmail = tribe?.support_email ?: ""
        realm.close()

        // The click listener below is still set, but a hidden button cannot be tapped.
        if (supportEmail == "")
            findViewById<ProfileActionButton>(R.id.pabSupportMail).visibility = View.GONE

        findViewById<ProfileActionButton>(R.id.pabSupportMail).setOnClickListener {
            // A mailto URI with a subject extra lets the chooser offer mail apps with the address
            // and topic prefilled.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.fromParts("mailto", supportEmail, null)
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_mail_topic))
            }
            startActivity(Intent.createChooser(intent, getString(R.string.support_mail_intent_title)))
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<View>(R.id.bioClickContainer).setOnClickListener {
            showEditBioDialog()
        }

    }

    /**
     * Copies each profile field into its row; it runs on every non-null profile emission.
     */
    private fun updateData(profile: Profile) {

        findViewById<ProfileDataRow>(R.id.edrFirstName).setValueText(profile.first_name)

        findViewById<ProfileDataRow>(R.id.edrLastName).setValueText(profile.last_name)

        findViewById<ProfileDataRow>(R.id.edrFunction).setValueText(profile.function)

        findViewById<ProfileDataRow>(R.id.edrBio).setValueText(profile.bio)

        findViewById<ProfileDataRow>(R.id.edrEmail).setValueText(profile.email)

        findViewById<ProfileDataRow>(R.id.edrPhone).setValueText(profile.phone)

        findViewById<ProfileDataRow>(R.id.edrTotem).setValueText(profile.totem_name)
    }

    private fun showEditBioDialog() {
        // Density converts the 20dp side padding to pixels, e.g. density 2.0 gives 40 px on each
        // side.
        val d = resources.displayMetrics.density

        val editText = EditText(this)
        editText.setSingleLine(false)
        editText.setLines(4)
        editText.maxLines = 5
        // The 300-character limit is appended to the EditText's existing filters rather than
        // replacing them.
        val filters = Array<InputFilter>(1, fun(index: Int): InputFilter {
            return InputFilter.LengthFilter(300)
        })
        editText.filters = editText.filters + filters
        editText.gravity = Gravity.START or Gravity.TOP
        editText.isHorizontalScrollBarEnabled = false
        // Prefilled with the current bio, or left empty when no profile is loaded yet.
        editText.setText(mViewModel.currentProfile.value?.bio ?: "")

        // The positive button sends the text to the view model with snackbar as the error
        // callback; the negative button only dismisses.
        AlertDialog.Builder(this, R.style.AppThemeDialog)
            .setTitle(getString(R.string.dialog_edit_bio_title))
            .setView(editText, (20 * d).toInt(), 0, (20 * d).toInt(), 0)
            .setPositiveButton(getString(R.string.dialog_edit_bio_positive)) { _, _ ->
                mViewModel.updateProfileBio(editText.text.toString(), this::snackbar)
            }
            .setNegativeButton(getString(R.string.dialog_edit_bio_negative)) { _, _ ->
            }
            .show()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground. Only failures are reported; a null error message
        // shows as the text "null".
        mViewModel.getOwnTribeProfile(onError = { snackbar(it.message.toString()) })
    }
}
