/*
 * Shows one member's profile, which is either the signed-in user's own or someone else's, decided
 * by comparing the "profile_id" extra with the id stored in Hawk under "current_profile". onCreate
 * asks ProfileViewModel to load the profile, its activity feed and the questions, and to record a
 * visit. It then builds the views, adapters and LiveData observers, and those observers redraw the
 * header, chips, activity list and tribe-dependent controls each time the view model publishes
 * data. On the own profile the user can edit the bio and totem, and can pick or take a new photo,
 * which is copied to a temp file and uploaded through the view model. Any profile can also be
 * written out as a vCard file and passed to another app.
 */
package be.peldania.app.ui.profile

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.App
import be.peldania.app.BuildConfig
import be.peldania.app.R
import be.peldania.app.adapters.ExploreRecentActivityAdapter
import be.peldania.app.adapters.ProfileExtraAdapter
import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Tribe
import be.peldania.app.extensions.adjustDrawablesToTheme
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.loadCircle
import be.peldania.app.extensions.setCorrectPeldaNiaArrow
import be.peldania.app.extensions.isGone
import be.peldania.app.extensions.snackbar
import be.peldania.app.manager.HawkManager
import be.peldania.app.networking.RestClient
import be.peldania.app.ui.allspotlight.spotlightclappersbottomsheet.SpotlightClappersBottomSheetFragment
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.completeprofile.CompleteProfileActivity
import be.peldania.app.ui.createtotem.CreateTotemActivity
import be.peldania.app.ui.eventsdetail.EventsDetailActivity
import be.peldania.app.ui.howtocompleteprofile.HowToCompleteProfileActivity
import be.peldania.app.ui.imagepreview.ImagePreviewActivity
import be.peldania.app.ui.postdetail.PostDetailActivity
import be.peldania.app.ui.profile.ImageOptionsBottomSheet.ImageOptions
import be.peldania.app.ui.settings.SettingsActivity
import com.google.android.material.chip.Chip
import com.orhanobut.hawk.Hawk
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Arrays
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class ProfileActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ProfileViewModel

    /**
     * Stays -1 when the launching intent carries no "profile_id" extra.
     */
    private var profileId: Long = -1

    /**
     * Last profile drawn by the observer; emissions equal to it are skipped. onResume and the bio
     * dialog reset it to null so the next emission redraws even when it equals the old one.
     */
    var cacheProfile: Profile? = null

    /**
     * The launchers are property initializers because registerForActivityResult must run before
     * the activity is started. GetContent returns null when the user cancels, and then nothing
     * happens.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { prepareResult(it) }
    }


    /**
     * TakePicture writes into the URI held in tempUri, so that field must be set before launch; on
     * failure the URI is ignored.
     */
    private val takeImageLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if(success) tempUri?.let { prepareResult(it) }
    }

    /**
     * Runs after the camera permission prompt. On grant it creates a fresh temp URI and stores it
     * in tempUri before launching the camera, so the TakePicture callback can find it. A denial
     * does nothing.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) takeImageLauncher.launch(getTmpFileUri().also { tempUri = it })
    }

    private var tempUri: Uri? = null

    /**
     * Creates a timestamp-prefixed .jpg in the app cache and exposes it as a content URI for the
     * camera app to write into. The authority must match the FileProvider registered for the app,
     * or getUriForFile throws IllegalArgumentException.
     */
    private fun getTmpFileUri(): Uri {
        val cacheDir = this.cacheDir
        val dt = DateTime.now()
        val tmpFile = File.createTempFile("peldania_$dt", ".jpg", cacheDir)
        tmpFile.createNewFile()

        return FileProvider.getUriForFile(App.mContext, "${BuildConfig.APPLICATION_ID}.provider", tmpFile)
    }

    private fun prepareResult(it: Uri) {
        // Copies the chosen image on the IO dispatcher, then switches to Main for the view model
        // call. If the URI cannot be opened the stream is null, the copy is skipped, and an empty
        // file is still passed on. Exceptions from resizing or building the body are only printed;
        // upload errors reach the snackbar callback.
        GlobalScope.launch(Dispatchers.IO) {
            val inputStream = try { contentResolver.openInputStream(it) } catch (e: Exception) { null }
            // No directory is given, so this file goes to the system default temp directory rather
            // than cacheDir.
            val file = File.createTempFile("peldania_${DateTime.now()}_pickerResult", ".jpg")

            try { inputStream?.use { input -> file.outputStream().use { input.copyTo(it) } } } catch (e: IOException) { e.printStackTrace() }
            withContext(Dispatchers.Main) {
                try {
                    viewModel.updateProfileImage(RestClient.getBodyForFile("image", RestClient.resizeFile(file))
                    ) { snackbar(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)

        profileId = intent.getLongExtra("profile_id", -1)

        // All four loads are keyed on the id read just above; load errors from the activity feed
        // surface as a snackbar.
        viewModel.run {
            setProfile(profileId)
            updateActivityForProfile(profileId, onError = { this@ProfileActivity.snackbar(it) })
            visitProfile()
            getQuestions()
        }

        // Adapters exist before the observers are attached, because updateActivityItems and
        // updateProfileData cast the RecyclerView adapters to concrete types.
        initViews()
        setAdapters()
        initObservables()

    }

    private fun initViews() {
        adjustViewsToTheme()

        // as? Long yields null when the stored value is missing or not a Long, so the comparison
        // fails and the screen is set up as someone else's.
        if (profileId == Hawk.get<Any>("current_profile") as? Long) {
            clContactSheet.visibility = View.GONE
            tvBio.setOnClickListener { showEditBioDialog() }
        } else {
            btnSettings.visibility = View.GONE
            btnComplete.visibility = View.GONE
            ivInfo.visibility = View.GONE
            tvInfo.visibility = View.GONE
            tvBio.setCompoundDrawablesRelative(null, null, null, null)
            ivEditTotem.isGone = true
            ivProfileImage.setOnClickListener { }
        }

        // Applied after the owner check, so this flag hides the contact sheet on every profile.
        if (HawkManager.hideChat) clContactSheet.visibility = View.GONE

        setOnClickListeners()
    }

    private fun adjustViewsToTheme() {
        btnComplete.chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
        btnMessage.chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
        tvBio.adjustDrawablesToTheme()
        ivArrow.setColorFilter(getThemeColor())
        tvPercentage.adjustToTheme()
    }

    private fun initObservables() {
        viewModel.currentProfileLive?.observe(this,
            Observer {
                it ?: return@Observer

                // Relies on Profile's equals; an identical re-emission would otherwise replay the
                // image load, chips and progress animation.
                if (it == cacheProfile) return@Observer

                updateProfileData(it)
                cacheProfile = it
            })
        viewModel.activityItemsLive?.observe(this,
            Observer {
                it ?: return@Observer

                updateActivityItems(it)
            })

        viewModel.questionsLive.observe(this) {
            // Counts questions whose answers list exists but has no selected entry; a null answers
            // list counts as filled. For example, three questions with one lacking a selection
            // give 1, which shows the complete button.
            val nrOfUnfilled = it.count { it.answers?.none { it.selected } ?: false }
            if (nrOfUnfilled != 0) btnComplete.visibility = View.VISIBLE
            else btnComplete.visibility = View.GONE
        }
        // Tribe settings decide totem editing, group visibility and the chat button; a null tribe
        // leaves these views as they are.
        viewModel.currentTribeLive.observe(this, Observer { initObservablesTribe(it) })
    }

    private fun initObservablesTribe(tribe: Tribe?) {
        tribe ?: return

        if (profileId == Hawk.get<Any>("current_profile") as? Long) {
            // Totem editing is offered only on the own profile and only when can_change_totem_name
            // is exactly 1; any other value hides the edit icon.
            if (tribe.can_change_totem_name == 1) {
                tvProfileTotem.setOnClickListener {
                    startActivity(Intent(this, CreateTotemActivity::class.java))
                }
            } else {
                ivEditTotem.isGone = true
            }
        } else {
            ivEditTotem.isGone = true
        }
        // Only an explicit true hides the group views; null or false keeps them visible.
        ivPeopleIcon.visibility = if (tribe.hide_groups == true) View.GONE else View.VISIBLE
        frTraits.visibility = if (tribe.hide_groups == true) View.GONE else View.VISIBLE
        cgTraits.visibility = if (tribe.hide_groups == true) View.GONE else View.VISIBLE

        if (tribe.disable_chat == true) btnMessage.visibility = View.GONE
        else btnMessage.visibility = View.VISIBLE
    }

    private fun updateActivityItems(activityItems: List<ActivityItem>) {
        (rvActivity.adapter as ExploreRecentActivityAdapter).apply {
            data = activityItems
            notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including after the totem, completion or settings
        // screens, so the tribe data is refreshed. Clearing cacheProfile lets the next profile
        // emission redraw.
        viewModel.getOwnTribeProfile(onError = { snackbar(it) })

        cacheProfile = null
    }

    private fun updateProfileData(profile: Profile) {

        ivProfileImage.loadCircle(profile.image)

        // The default is -1L so the comparison stays typed. Only other people's images open the
        // full-screen preview, and a tap does nothing when they have none; one's own image keeps
        // the picture options sheet.
        val currentProfileId = Hawk.get("current_profile", -1L)

        if (profile.id != currentProfileId) {
            ivProfileImage.setOnClickListener {
                profile.image ?: return@setOnClickListener
                // The image path doubles as the transition name, giving the shared-element
                // transition a name to pair the view with.
                ivProfileImage.transitionName = profile.image
                val intent =
                    Intent(this@ProfileActivity, ImagePreviewActivity::class.java)
                intent.putExtra(ImagePreviewActivity.PICTURE_PATH, profile.image)

                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this@ProfileActivity,
                    Pair(
                        ivProfileImage as View,
                        ViewCompat.getTransitionName(ivProfileImage)
                    )
                )

                startActivity(intent, options.toBundle())
            }
        }


        tvProfileName.text = profile.fullName
        tvProfileFunction.text = profile.function
        // Hidden when the function is null or empty, so no blank row remains.
        tvProfileFunction.visibility = if (profile.function.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The placeholder covers only null; an empty totem name shows as empty text.
        tvProfileTotem.text = profile.totem_name ?: getString(R.string.totem_name_placeholder)
        tvProfilePhoneNumber.text = profile.phone ?: ""
        tvProfilePhoneNumber.visibility = if (profile.phone.isNullOrEmpty()) View.GONE else View.VISIBLE

        tvProfileEmail.apply {
            text = profile.email ?: ""
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // The email row appears only in the "peldania" flavor and only when an address is
            // present.
            visibility = if (profile.email.isNullOrEmpty()
                || BuildConfig.FLAVOR_app !in listOf("peldania")
            ) View.GONE
            else View.VISIBLE

            setOnClickListener {
                startActivity(Intent(Intent.ACTION_SENDTO).apply {
                    // Uri.fromParts encodes the address, so characters in it do not break the
                    // mailto URI.
                    data = Uri.fromParts("mailto", profile.email, null)
                })
            }
        }

        // A blank bio turns the field into an "edit bio" prompt. The prompt stays visible on the
        // own profile, where initViews wired the tap to the edit dialog, and is hidden on anyone
        // else's.
        if (!profile.bio.isNullOrBlank())
            tvBio.text = profile.bio
        else {
            tvBio.text = getString(R.string.edit_bio)
            tvBio.isGone = profileId != Hawk.get<Any>("current_profile") as? Long
        }

        // Icon and state are separated by a tab; with a null state the text is just the tab.
        tvStatus.text = "${profile.state?.icon ?: ""}\t${profile.state?.state ?: ""}"
        tvTimeInService.text = profile.workplace

        btnCall.text = getString(R.string.profile_call_x, profile.first_name)
        btnCall.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${profile.phone}")
            startActivity(intent)
        }
        btnMessage.setOnClickListener {
            // On success the view model hands the created chat to onChatCreated, which opens it.
            viewModel.createChat(profile.id, { snackbar(it) }, this::onChatCreated)
        }

        // Without a last spotlight both the icon and the text are hidden.
        if (profile.last_spotlight == null) {
            ivSpotlight.visibility = View.GONE
            tvSpotlight.visibility = View.GONE
        } else {
            val subjectPrefix =
                if (profile.id == Hawk.get<Any>("current_profile") as? Long) {
                    getString(R.string.profile_spotlight_1a)
                } else {
                    "${profile.first_name} ${getString(R.string.profile_spotlight_1b)}"
                }
            // Reads as the own-profile prefix or "<first name> <suffix>", then the second phrase,
            // the spotlight date, a colon and its message.
            tvSpotlight.text =
                "$subjectPrefix ${getString(R.string.profile_spotlight_2)} ${profile.last_spotlight?.date}: ${profile.last_spotlight?.message}"
            tvSpotlight.setOnClickListener {
                // The spotlight id is put on this activity's intent before the clappers bottom
                // sheet is shown.
                intent.putExtra(SpotlightClappersBottomSheetFragment.SPOTLIGHT_ID, profile.last_spotlight?.id)
                val bottomSheetFragment = SpotlightClappersBottomSheetFragment()
                bottomSheetFragment.show(
                    supportFragmentManager,
                    SpotlightClappersBottomSheetFragment::class.java.name
                )
            }
        }

        // progress is treated as a fraction, so 0.75 means 75%. The animator runs from 0 to 1 over
        // 1000 ms, and the label climbs from 0% to 75%.
        pcvProfile.drawProgress(profile.progress)

        // Only an exact 1F counts as complete: the info hints disappear, and when the label
        // reaches 100 it is hidden and the eye icon takes the theme color.
        if (profile.progress == 1F) {
            ivInfo.visibility = View.GONE
            tvInfo.visibility = View.GONE

            ValueAnimator.ofFloat(0F, 1F).apply {
                addUpdateListener {
                    val percent = ((it.animatedValue as Float) * profile.progress * 100).toInt()
                    tvPercentage.text = "$percent%"
                    // At the end of a complete animation 1 × 1 × 100 gives 100, which triggers the
                    // swap; intermediate frames stay below it.
                    if (percent == 100) {
                        tvPercentage.isGone = true
                        ivProfileEye.adjustToTheme()

                    }
                }
                duration = 1000
                start()
            }

        } else {
            ValueAnimator.ofFloat(0F, 1F).apply {
                addUpdateListener {
                    val percent = ((it.animatedValue as Float) * profile.progress * 100).toInt()
                    tvPercentage.text = "$percent%"
                }
                duration = 1000
                start()
            }
        }

        ivArrow.setCorrectPeldaNiaArrow(profile.progress)

        createChips(profile)

        (rvExtras.adapter as ProfileExtraAdapter).updateData(profile.extra)
    }

    private fun showEditBioDialog() {
        // Density converts the 20 dp side padding of the dialog view to pixels; a density of 2.0
        // gives 40 px.
        val scale = resources.displayMetrics.density
        val input = EditText(this)
        input.setSingleLine(false)
        input.setLines(4)
        input.maxLines = Int.MAX_VALUE
        val fArray = input.filters
        // Copies the existing filters into an array one slot longer and puts a 16384-character
        // limit in the last slot, so earlier filters are kept.
        val fArray2 = Arrays.copyOf(fArray, fArray!!.size + 1)
        fArray2[fArray2.size - 1] = InputFilter.LengthFilter(16384)
        input.filters = fArray2
        input.gravity = Gravity.TOP or Gravity.START
        input.isHorizontalScrollBarEnabled = false

        input.setText(viewModel.currentProfileLive?.value?.bio ?: "")

        AlertDialog.Builder(
            this,
            R.style.AppThemeDialog
        ).setTitle(getString(R.string.dialog_edit_bio_title))
            .setView(input, (20 * scale).toInt(), 0, (20 * scale).toInt(), 0)
            .setPositiveButton(getString(R.string.dialog_edit_bio_positive)) { _, _ ->
                cacheProfile = null
                // cacheProfile was cleared just before, so the profile returned after saving is
                // redrawn even if the observer would otherwise skip it.
                val newBio = input.text.toString()
                viewModel.updateProfileBio(newBio) {
                    snackbar(it)
                }
            }.setNegativeButton(getString(R.string.dialog_edit_bio_negative)) { _, _ ->

            }.show()
    }

    private fun onChatCreated(chat: Chat) {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("chat_id", chat.id)
        startActivity(intent)
    }

    private fun setOnClickListeners() {
        btnComplete.setOnClickListener {
            val intent = Intent(this, CompleteProfileActivity::class.java)
            startActivity(intent)
        }

        btnSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        // For profiles whose id differs from the stored current id, updateProfileData later
        // replaces this listener with the preview opener.
        ivProfileImage.setOnClickListener {
            ImageOptionsBottomSheet.newInstance {
                when (it) {
                    ImageOptions.CHOOSE_PICTURE -> pickImageLauncher.launch("image/*")
                    ImageOptions.TAKE_PICTURE -> {
                        // Without the camera permission the request runs first, and its callback
                        // launches the camera; otherwise the camera starts at once with a new temp
                        // URI.
                        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                        } else {
                            takeImageLauncher.launch(getTmpFileUri().also { tempUri = it })
                        }
                    }
                    else -> {}
                }
            }.show(supportFragmentManager, "dialog")
        }

        ivShare.setOnClickListener {
            ShareOptionsBottomSheet.newInstance().show(supportFragmentManager, "share_dialog")
        }

        ivInfo.setOnClickListener {
            startActivity(Intent(this, HowToCompleteProfileActivity::class.java))
        }

        tvInfo.setOnClickListener {
            startActivity(Intent(this, HowToCompleteProfileActivity::class.java))
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapters() {
        rvActivity.run {
            // Post taps open PostDetailActivity with "postId", and event taps open
            // EventsDetailActivity with "event_id".
            adapter = ExploreRecentActivityAdapter(emptyList(), false, { _, postItem ->
                val intent = Intent(this@ProfileActivity, PostDetailActivity::class.java)
                intent.putExtra("postId", postItem.id)
                startActivity(intent)
            }, { _, event ->
                val intent = Intent(this@ProfileActivity, EventsDetailActivity::class.java)
                intent.putExtra("event_id", event.id)
                startActivity(intent)
            })
            // Vertical scrolling is turned off in the layout manager, so the list itself never
            // scrolls.
            layoutManager = object : LinearLayoutManager(this@ProfileActivity, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            setEmptyView(tvEmptyList)

        }

        rvExtras.run {
            adapter = ProfileExtraAdapter()
            layoutManager = object : LinearLayoutManager(this@ProfileActivity, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
        }
    }

    private fun createChips(profile: Profile?) {
        profile?.let {
            // Both groups are cleared before refilling, so repeated redraws do not duplicate
            // chips; null tags or answers leave a group empty.
            cgTraits.removeAllViews()
            profile.tags?.let { it.forEach { cgTraits.addView(createChip(it.tag, false)) } }

            cgInterests.removeAllViews()
            profile.answers?.let { it.forEach { cgInterests.addView(createChip(it.answer, true)) } }
        }
    }

    /**
     * Builds a non-interactive chip: outlined grey on white for traits, filled with the theme
     * color for interests.
     */
    private fun createChip(text: String, filled: Boolean): View {
        val chip = Chip(this)

        chip.apply {
            this.text = text

            isClickable = false
            isFocusable = false

            chipStrokeWidth = 2F
            chipStrokeColor = ColorStateList.valueOf(if (filled) getThemeColor() else ContextCompat.getColor(this@ProfileActivity, R.color.colorBottomBarUnfocused))

            chipBackgroundColor = ColorStateList.valueOf(if (filled) getThemeColor() else ContextCompat.getColor(this@ProfileActivity, R.color.colorWhite))

            // Converts 6 dp to pixels; a density of 3.0 gives an 18 px corner radius.
            chipCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, resources.displayMetrics)

            setTextAppearance(if (filled) R.style.ChipTextSelected else R.style.ChipTextUnselected)
        }

        return chip
    }


    fun determineShareAction(shareAction: Int) {
        // Needs a loaded profile, because a null LiveData value makes !! throw.
        viewModel.currentProfileLive?.value!!.apply {
            // The file is named from the first and last names, with spaces in the last name turned
            // into underscores: "Jan" and "Van Dam" give Jan_Van_Dam.vcf.
            val vCard = File(getExternalFilesDir(null), "${first_name}_${last_name.replace(' ', '_')}.vcf")


            val fw = FileWriter(vCard)

            // Each vCard 3.0 line ends in CRLF; a null phone or email is written as an empty
            // field.
            fw.write("BEGIN:VCARD\r\n")
            fw.write("VERSION:3.0\r\n")

            fw.write("N:$last_name;$first_name\r\n")
            fw.write("FN:$first_name $last_name\r\n")
            fw.write("TEL;TYPE=WORK,VOICE:${phone ?: ""}\r\n")
            fw.write("EMAIL;TYPE=PREF,INTERNET:${email ?: ""}\r\n")

            fw.write("END:VCARD\r\n")
            fw.close()

            val intent = Intent()

            // Action 0 sends the card as an attached stream with the full name as subject; any
            // other value asks an app to open it.
            if (shareAction == 0) {
                with(intent) {
                    action = Intent.ACTION_SEND
                    type = "text/x-vcard"
                    putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(App.mContext, "${BuildConfig.APPLICATION_ID}.provider", vCard)
                    )
                    putExtra(Intent.EXTRA_SUBJECT, fullName)
                    // The read-grant flag lets the receiving app open the content URI produced by
                    // the FileProvider.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
            } else {
                with(intent) {
                    action = Intent.ACTION_VIEW
                    setDataAndType(
                        FileProvider.getUriForFile(App.mContext, "${BuildConfig.APPLICATION_ID}.provider", vCard),
                        "text/x-vcard"
                    )
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
            }

            startActivity(intent)
        }
    }
}
