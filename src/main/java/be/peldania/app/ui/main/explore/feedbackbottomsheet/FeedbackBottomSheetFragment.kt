/*
 * A bottom sheet where the user answers a feedback question with text and may attach one file,
 * then sends both through the view model. onViewCreated gets a view model keyed by the feedback id
 * and sets a not-blank rule on the text field. It then tints the controls with the theme color and
 * wires the observers and click listeners. The view model's tribe data supplies the question text,
 * and its attachment path drives the attachment row; the fragment changes that path only through
 * setAttachmentUri. Sending checks the text, rejects files of 21 MiB or more, and builds an upload
 * part that reports progress to a bar.
 */
package be.peldania.app.ui.main.explore.feedbackbottomsheet

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import be.peldania.app.R
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.startInstalledAppDetailsActivity
import be.peldania.app.networking.ProgressRequestBody
import be.peldania.app.networking.RestClient
import be.peldania.app.util.FileUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.thedeadpixelsociety.passport.Passport
import com.thedeadpixelsociety.passport.notBlank
import com.thedeadpixelsociety.passport.passport

import java.io.File

/**
 * The feedback id is passed through the constructor and kept in the arguments, so the fragment
 * recreated from saved state still has it.
 */
class FeedbackBottomSheetFragment() : RoundedBottomSheetDialogFragment() {

    /**
     * A fragment built from this constructor later reads the id through feedbackId below, under
     * the same "feedback_id" key.
     */
    constructor(feedbackId: Int) : this() {
        arguments = Bundle().apply { putInt("feedback_id", feedbackId) }
    }

    /**
     * This is read on each access rather than cached. requireArguments throws if the fragment was
     * created with the no-argument constructor and no arguments were set.
     */
    private val feedbackId get() = requireArguments().getInt("feedback_id")

    /**
     * This is assigned in onViewCreated. The observers and click handlers use it, so any access
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: FeedbackBottomSheetViewModel
    private lateinit var mValidator: Passport

    /*** Override Methods ***/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bottom_sheet_feedback, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory passes the feedback id to the view model. Scoping it to this fragment keeps
        // one instance across configuration changes, so the attachment and loaded data survive a
        // rotation.
        viewModel = ViewModelProviders.of(this, FeedbackBottomSheetViewModel.factory(feedbackId))
            .get(FeedbackBottomSheetViewModel::class.java)

        // This must run before initListeners, because the send handler reads mValidator.
        initValidation()

        // One theme-colored tint is shared by the three icons and both progress bars.
        val color = ColorStateList.valueOf(getThemeColor())
        this.view?.findViewById<ImageView>(R.id.ivAdd)?.imageTintList = color
        this.view?.findViewById<ImageView>(R.id.ivSend)?.imageTintList = color
        this.view?.findViewById<ImageView>(R.id.ivRemoveAttachment)?.imageTintList = color
        this.view?.findViewById<ProgressBar>(R.id.progressBar)?.indeterminateTintList = color
        this.view?.findViewById<ProgressBar>(R.id.percentageProgressBar)?.progressTintList = color

        initObservables()
        initListeners()
    }


    /*** Private Methods Setup ***/

    private fun initValidation() {
        // There is a single rule: etFeedback must not be blank. Its message is the same
        // empty-field string used on the login screen.
        mValidator = passport {
            rules<String>(requireView().findViewById<EditText>(R.id.etFeedback)) {
                notBlank(getString(R.string.login_error_empty_field))
            }
        }
    }

    private fun initListeners() {
        view?.findViewById<ImageView>(R.id.ivAdd)?.setOnClickListener {
            checkPermissionsForFile()
        }
        view?.findViewById<ImageView>(R.id.ivRemoveAttachment)?.setOnClickListener {
            // Clearing the path makes the attachment observer hide the attachment row and enable
            // the add button again.
            viewModel.setAttachmentUri(null)
        }

        view?.findViewById<ImageView>(R.id.ivSend)?.setOnClickListener {
            // sendFeedback runs only when the notBlank rule passes for the current text.
            if (mValidator.validate(requireView().findViewById<EditText>(R.id.etFeedback)))
                sendFeedback()
        }
    }

    private fun initObservables() {
        // The question shown is the feedback button whose id matches feedbackId. If none matches,
        // firstOrNull gives null and both the label and the hint are set to null.
        viewModel.tribeLive.observe(this.viewLifecycleOwner) { data ->
            val feedbackButton = data.feedback_buttons.firstOrNull { it?.id == feedbackId }
            view?.findViewById<TextView>(R.id.tvFeedbackQuestion)?.text = feedbackButton?.text
            view?.findViewById<EditText>(R.id.etFeedback)?.hint = feedbackButton?.text
        }

        viewModel.attachmentUri.observe(this.viewLifecycleOwner) { data ->
            if (data == null) {
                view?.findViewById<LinearLayout>(R.id.llAttachment)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.ivAdd)?.apply {
                    isFocusable = true
                    isEnabled = true
                    alpha = 1f
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.llAttachment)?.visibility = View.VISIBLE
                // The stored value is a file path, so only the last segment is shown; for example,
                // "/storage/docs/report.pdf" shows as "report.pdf".
                view?.findViewById<TextView>(R.id.tvAttachment)?.text = File(data!!).name
                // The add button is disabled while a file is attached, which limits the feedback
                // to one attachment at a time.
                view?.findViewById<ImageView>(R.id.ivAdd)?.apply {
                    isFocusable = false
                    isEnabled = false
                    alpha = 0.5f
                }
            }
        }
    }

    /*** Private Methods ***/

    private fun sendFeedback() {
        // With no attachment, the text is sent with a null file part. The first lambda shows a
        // given message in a snackbar, and the second closes the sheet.
        if (viewModel.attachmentUri.value == null) {
            viewModel.sendFeedback(view?.findViewById<EditText>(R.id.etFeedback)?.text.toString(), null,
                { snackbar(it) },
                { dismiss() })
        } else {
            try {
                Log.d("SHAREURI", viewModel.attachmentUri.value.toString())
                val file = File(viewModel.attachmentUri.value!!)
                // Integer division truncates to whole MiB. A 20.9 MiB file gives 20 and passes the
                // check, while a file of exactly 21 MiB gives 21 and is rejected.
                val fileSize: Long = file.length() / (1024 * 1024)

                if (fileSize > 20) {
                    snackbar(getString(R.string.error_file_to_large))
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    return
                }
                // The percentage bar is shown before the upload part is built. Both onError and
                // onFinish hide it again.
                view?.findViewById<ProgressBar>(R.id.percentageProgressBar)?.visibility = View.VISIBLE
                val filePart = RestClient.getBodyForFile("file", file, object : ProgressRequestBody.UploadCallbacks {

                    override fun onProgressUpdate(percentage: Int) {
                        // The percentage reported by the request body is written directly to the
                        // determinate bar.
                        view?.findViewById<ProgressBar>(R.id.percentageProgressBar)?.progress = percentage
                    }

                    override fun onError() {
                        view?.findViewById<ProgressBar>(R.id.percentageProgressBar)?.visibility = View.GONE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    }

                    override fun onFinish() {
                        view?.findViewById<ProgressBar>(R.id.percentageProgressBar)?.visibility = View.GONE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    }
                })

                viewModel.sendFeedback(view?.findViewById<EditText>(R.id.etFeedback)?.text.toString(), filePart,
                    { snackbar(it) },
                    { dismiss() })
            } catch (e: Exception) {
                e.printStackTrace()
                if (e is OutOfMemoryError) {
                    snackbar(getString(R.string.error_file_to_large))
                }
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }
        }
    }

    private fun checkPermissionsForFile() {
        startFileIntent()
    }

    private fun showDeniedPermission() {
        // The positive button opens this app's details screen in system settings through the
        // startInstalledAppDetailsActivity extension, then closes the dialog.
        val dialog = MaterialDialog.Builder(requireContext())
            .title(getString(R.string.dialog_denied_permission_title))
            .theme(Theme.LIGHT)
            .positiveColor(getThemeColor())
            .content(getString(R.string.dialog_denied_permission_content))
            .positiveText(getString(R.string.dialog_denied_permission_positive))
            .negativeText(getString(android.R.string.cancel))
            .onPositive { dialog, _ ->
                requireActivity().startInstalledAppDetailsActivity()
                dialog.dismiss()
            }.onNegative { dialog, _ ->
                dialog.dismiss()
            }.build()

        if (!dialog.isShowing)
            dialog.show()
    }

    private fun startFileIntent() {
        val intent: Intent
        // Samsung devices get their own file picker
        if (Build.MANUFACTURER.toLowerCase() == "samsung") {
            intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
            intent.putExtra("CONTENT_TYPE", "*/*")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Both branches use request code 201, which onActivityResult checks for.
            startActivityForResult(intent, 201)
        } else {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            startActivityForResult(intent, 201)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the current attachment unchanged.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.data?.let {
                    // The returned content Uri is turned into a path string by FileUtils.getPath.
                    // The attachment observer and sendFeedback then use that string as a File
                    // path.
                    viewModel.setAttachmentUri(FileUtils.getPath(requireContext(), it))
                }
            }
        }
    }
}
