package be.peldania.app.ui.connectaccount.email

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.themeColor
import be.peldania.app.ui.connectaccount.ConnectAccountActivity
import be.peldania.app.util.UiLifecycleScope
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.thedeadpixelsociety.passport.Passport
import com.thedeadpixelsociety.passport.email
import com.thedeadpixelsociety.passport.notEmpty
import com.thedeadpixelsociety.passport.passport
import kotlinx.android.synthetic.main.fragment_connect_account_email.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Lets the user enter the email address of the account to connect.
 */
class ConnectAccountEmailFragment : Fragment() {

    private val mUiScope = UiLifecycleScope()

    private lateinit var mActivity: ConnectAccountActivity
    private lateinit var mViewModel: ConnectAccountEmailViewModel
    private lateinit var mValidator: Passport

    private var mAnimationPlayed: Boolean = false
    private var mAnimationReversed: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connect_account_email, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mActivity = activity as ConnectAccountActivity
        mViewModel = ViewModelProviders.of(this).get(ConnectAccountEmailViewModel::class.java)

        // mUiScope observes this lifecycle; onCodeRequested launches its coroutines in that scope.
        lifecycle.addObserver(mUiScope)

        // Starts enabled; the button is only disabled while a request is in flight.
        enableNextButton()

        initPassportValidation()
        initListeners()
    }

    private fun initPassportValidation() {
        mValidator = passport {
            rules(etEmail) {
                notEmpty(getString(R.string.login_error_empty_field))
                email(getString(R.string.login_error_invalid_email))
            }
        }
    }

    /**
     * Initializes all listeners.
     */
    private fun initListeners() {
        // Triggered when the "NEXT" button is pressed.
        btnNext.setOnClickListener {
            // The rules set in initPassportValidation are checked: the field must be non-empty and
            // a valid email.
            if (mValidator.validate(mActivity)) {

                // Disabled until the request finishes; onError re-enables it, so repeated taps
                // cannot send duplicate requests.
                disableNextButton()

                val imm: InputMethodManager =
                    etEmail.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(etEmail.windowToken, 0)

                // The callbacks run later, when the repository reports back; onError receives the
                // message to show.
                mViewModel.requestConnectCode(
                    etEmail.text.toString(),
                    { message: String -> onError(message) },
                    { onCodeRequested() })
            } else {
                onInvalidEmail()
            }
        }
    }

    /**
     * Triggered when the email is not valid.
     * Plays the animation that will inform the user that the email is not valid.
     */
    private fun onInvalidEmail() {
        // Only runs after the success animation has played; otherwise a failed validation leaves
        // the line and button untouched.
        if (mAnimationPlayed) {
            enableNextButton()
            mAnimationPlayed = false
            // Running the line animation backwards from its played state returns it to the invalid
            // look, and mAnimationReversed records that.
            lvEditTextLine.reverseAnimationSpeed()
            mAnimationReversed = true
            lvEditTextLine.playAnimation()
        }
    }

    /**
     * Triggered when the email is valid.
     * Plays the animation that will go from the invalid state to the valid state.
     */
    private fun onValidEmail() {
        // Restores forward speed after an invalid-state reversal, so the next play goes towards
        // the valid state again.
        if (mAnimationReversed) {
            lvEditTextLine.reverseAnimationSpeed()
            mAnimationReversed = false
        }
        lvEditTextLine?.playAnimation()
        mAnimationPlayed = true
    }

    /**
     * Resets the animation each time the fragment is resumed.
     */
    override fun onResume() {
        // Runs on every resume, so returning from the code screen restarts the line animation from
        // its first state.
        resetAnimation()
        super.onResume()
    }

    /**
     * Re-initializes the animation to its first state.
     */
    private fun resetAnimation() {
        lvEditTextLine.pauseAnimation()
        lvEditTextLine.setAnimation(R.raw.edittext_line)
        // The clip is limited to the 0.14–0.7 segment, and progress starts at the segment's lower
        // bound.
        lvEditTextLine.progress = 0.14f
        lvEditTextLine.setMinProgress(0.14f)
        lvEditTextLine.setMaxProgress(0.7f)
        // Tints every layer of the clip ("**" matches all key paths) with the theme color.
        lvEditTextLine.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER
        ) {
            SimpleColorFilter(themeColor)
        }

        btnNext.chipBackgroundColor = ColorStateList.valueOf(themeColor)
    }

    private fun disableNextButton() {
        btnNext.isEnabled = false
        btnNext.alpha = 0.5f
    }

    private fun enableNextButton() {
        btnNext.isEnabled = true
        btnNext.alpha = 1f
    }

    /**
     * Everything went well, the validation code has been send to the user.
     */
    private fun onCodeRequested() {
        // Bound to the fragment lifecycle through mUiScope, so the delayed navigation is dropped
        // if the lifecycle ends first.
        mUiScope.launch {
            onValidEmail()

            // Waits 1800 ms so the valid-state animation is visible before the screen changes.
            delay(1800)

            // Move to the next view
            mActivity.showConnectAccountCodeFragment()

            // Store the inserted email into the activity
            mActivity.email = etEmail.text.toString()
            // Read before the field is cleared below; after clearing, the text would be empty.
            mActivity.intent.putExtra(ConnectAccountActivity.EMAIL_KEY, etEmail.text.toString())

            // Then reset the email field.
            etEmail.setText("")
        }
    }

    /**
     * There has been an error.
     */
    fun onError(message: String) {
        snackbar(message)
        enableNextButton()
    }

    companion object {
        /**
         * Creates a new [ConnectAccountEmailFragment] instance.
         */
        fun newInstance(): ConnectAccountEmailFragment {
            return ConnectAccountEmailFragment()
        }
    }

}
