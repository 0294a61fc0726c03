/*
 * Runs a three-step profile checklist for the profile image, the bio and the totem, where each
 * step shows either a prompt or a done marker. Every profile emitted by the view model's
 * currentUser goes through profileUpdated, which switches each step's views with checkStep. The
 * totem step is shown only when the active tribe allows totem changes. The image step opens a
 * bottom sheet that leads either to the camera, asking for permission first if needed, or to a
 * content picker, and both paths end in prepareResult, which copies the image off the main thread
 * and then resizes and uploads it through the view model. The bio is edited in a dialog and saved
 * through the view model.
 */
package be.peldania.app.ui.howtocompleteprofile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.networking.RestClient
import be.peldania.app.repository.TribeRepository
import be.peldania.app.ui.createtotem.CreateTotemActivity
import be.peldania.app.ui.profile.ImageOptionsBottomSheet
import be.peldania.app.extensions.adjustBackGroundToTheme
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.isGone
import be.peldania.app.extensions.isVisible
import be.peldania.app.extensions.snackbar
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class HowToCompleteProfileActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, and every launcher callback, dialog and observer reads it, so none of
     * them may run before onCreate.
     */
    lateinit var mViewModel: HowToCompleteProfileViewModel

    private fun getTmpFileUri(): Uri {
        // The file is named with the current time and placed in cacheDir, and it must exist before
        // the camera app writes the captured photo into it.
        val tmpFile = File.createTempFile("peldania_" + DateTime.now(), ".jpg", cacheDir).apply {
            createNewFile()
        }

        // FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
        // authority covers the file's directory.
        return FileProvider.getUriForFile(App.mContext, "be.peldania.app.provider", tmpFile)
    }

    /**
     * Reached only when CAMERA was not yet granted; a grant continues into the same capture path
     * as setProfileImage, and a denial does nothing.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if(isGranted){
            val uri = getTmpFileUri()
            // TakePicture reports only a success flag, so the target Uri must be kept here for the
            // result callback to find.
            tempUri = uri
            takeImageLauncher.launch(uri)
        }
    }

    /**
     * GetContent gives null when the user cancels, and then nothing is uploaded.
     */
    private val pickImageLauncher = registerForActivityResult(
            ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { prepareResult(it) }
    }

    /**
     * Holds the target of the latest camera capture and is overwritten by each new capture.
     */
    private var tempUri: Uri? = null
    private val takeImageLauncher = registerForActivityResult(
            ActivityResultContracts.TakePicture()
    ) { isSuccess ->
        if(isSuccess) {
            tempUri?.let { prepareResult(it) }
        }
    }

    // Copies the selected image into a temporary file and uploads it as the profile image.
    private fun prepareResult(uri: Uri) {
        GlobalScope.launch(Dispatchers.IO) {
            val inputStream = try { contentResolver.openInputStream(uri) } catch (e: Exception) { null }
            // No directory is given, so this file goes to the default temp directory rather than
            // cacheDir.
            val photoFile = File.createTempFile("peldania_" + DateTime.now() + "_pickerResult", ".jpg")
            // A null stream (provider could not open the Uri) or a failed read leaves an empty or
            // partial temp file, which is still passed on to resizeFile below.
            try { inputStream?.use { input -> FileOutputStream(photoFile).use { input.copyTo(it) } } } catch (e: IOException) { e.printStackTrace() }
            // Resizing, building the multipart body and the view model call run on the main
            // thread, and any exception is only printed, so the user sees no message for it.
            withContext(Dispatchers.Main) {
                try {
                    val resizedFile = RestClient.resizeFile(photoFile)
                    val imagePart = RestClient.getBodyForFile("image", resizedFile)
                    mViewModel.updateProfileImage(imagePart) { message ->
                        this@HowToCompleteProfileActivity.snackbar(message)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_complete_profile)
        // The view model is scoped to this activity, so it survives configuration changes.
        mViewModel = ViewModelProviders.of(this)
                .get(HowToCompleteProfileViewModel::class.java)

        // Views are themed and given listeners before observing, so the first profile emitted
        // lands on views that are ready.
        initViews()
        initObservables()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv1).adjustBackGroundToTheme()
        findViewById<ImageView>(R.id.iv1).adjustToTheme()

        findViewById<TextView>(R.id.tv2).adjustBackGroundToTheme()
        findViewById<ImageView>(R.id.iv2).adjustToTheme()

        findViewById<TextView>(R.id.tv3).adjustBackGroundToTheme()
        findViewById<ImageView>(R.id.iv3).adjustToTheme()

        initListeners()

    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Each step can be started from either its label or its pencil icon.
        findViewById<TextView>(R.id.tvStep1).setOnClickListener {
            setProfileImage()
        }
        findViewById<ImageView>(R.id.ivPencil1).setOnClickListener {
            setProfileImage()
        }
        findViewById<TextView>(R.id.tvStep2).setOnClickListener {
            showEditBioDialog()
        }
        findViewById<ImageView>(R.id.ivPencil2).setOnClickListener {
            showEditBioDialog()
        }
        findViewById<TextView>(R.id.tvStep3).setOnClickListener {
            editTotem()
        }
        findViewById<ImageView>(R.id.ivPencil3).setOnClickListener {
            editTotem()
        }
    }

    private fun setProfileImage() {
        ImageOptionsBottomSheet.newInstance { option ->
            when(option) {
                ImageOptionsBottomSheet.ImageOptions.TAKE_PICTURE -> {
                    // With the permission already granted, capture starts at once; otherwise the
                    // permission launcher's callback carries on.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        val uri = getTmpFileUri()
                        tempUri = uri
                        takeImageLauncher.launch(uri)
                    } else {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }
                ImageOptionsBottomSheet.ImageOptions.CHOOSE_PICTURE -> {
                    pickImageLauncher.launch("image/*")
                }
                else -> {}
            }
        }.show(supportFragmentManager, "dialog")
    }

    private fun showEditBioDialog() {
        // Converts 20 dp of horizontal dialog padding to pixels; for example, a density of 2.0
        // gives 40 px on each side.
        val multiplier = resources.displayMetrics.density
        val editText = EditText(this).apply {
            isSingleLine = false
            setLines(4)
            maxLines = 5
            // The += appends the 300-character limit to any existing filters instead of replacing
            // them.
            filters += InputFilter.LengthFilter(300)
            gravity = Gravity.START or Gravity.TOP
            isHorizontalScrollBarEnabled = false
            // A missing profile or a null bio opens the dialog with an empty field.
            setText(
                    mViewModel.currentUser.value?.bio ?: ""
            )
        }
        AlertDialog.Builder(this, R.style.AppThemeDialog)
                .setTitle(getString(R.string.dialog_edit_bio_title))
                .setView(editText, (20 * multiplier).toInt(), 0, (20 * multiplier).toInt(), 0)
                .setPositiveButton(getString(R.string.dialog_edit_bio_positive)) { _, _ ->
                    mViewModel.updateProfileBio(editText.text.toString()) { message ->
                        snackbar(message)
                    }
                }
                .setNegativeButton(getString(R.string.dialog_edit_bio_negative)) { _, _ -> }
                .show()
    }

    private fun editTotem() {
        startActivity(Intent(this, CreateTotemActivity::class.java))
    }

    private fun initObservables() {
        // Each emission checks every step again, so the checklist follows the latest profile.
        mViewModel.currentUser.observe(this) { profile ->
            profileUpdated(profile)
        }
    }

    private fun profileUpdated(profile: Profile) {
        checkStep(findViewById(R.id.tv1), findViewById(R.id.iv1), findViewById(R.id.ivPencil1)) { profile.has_custom_image }
        // Null and empty both leave the bio prompt showing, while a bio of only spaces counts as
        // done.
        checkStep(findViewById(R.id.tv2), findViewById(R.id.iv2), findViewById(R.id.ivPencil2)) { profile.bio != null && profile.bio!!.isNotEmpty() }
        // This is checked again on each profile update; a null active tribe hides the totem step.
        if (TribeRepository.activeTribe?.canChangeTotem == true) {
            checkStep(findViewById(R.id.tv3), findViewById(R.id.iv3), findViewById(R.id.ivPencil3)) { profile.totem_name != null && profile.totem_name!!.isNotEmpty() }
            findViewById<TextView>(R.id.tvStep3).isVisible = true
        }else{
            findViewById<TextView>(R.id.tv3).isVisible = false
            findViewById<ImageView>(R.id.iv3).isVisible = false
            findViewById<TextView>(R.id.tvStep3).isVisible = false
            findViewById<ImageView>(R.id.ivPencil3).isGone = true
        }
    }

    /**
     * The block is run once; for example, a profile with has_custom_image true hides tv1 and
     * ivPencil1 and shows iv1, and false does the reverse.
     */
    private fun checkStep(textView: TextView, imageView: ImageView, ivPencil: ImageView, block : ()->Boolean) {
        val isPerformed = block()
        textView.isVisible = !isPerformed
        imageView.isVisible = isPerformed
        ivPencil.isGone = isPerformed
    }

}
