/*
 * Runs the email step of login: the Next chip validates the email field, hides the keyboard and
 * asks LoginEmailViewModel for a login code, while two text links switch the host LoginActivity to
 * the phone or AD step. On success, a Lottie underline plays and, 1800 ms later, the activity
 * moves to the code step and keeps the email. Setup waits for onActivityCreated, onResume rewinds
 * the animation, and two flags record which way it last ran.
 */
package be.peldania.app.ui.login.email

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import be.peldania.app.R
import be.peldania.app.extensions.adjustColor
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.util.UiLifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.chip.Chip
import com.thedeadpixelsociety.passport.Passport
import com.thedeadpixelsociety.passport.email
import com.thedeadpixelsociety.passport.notEmpty
import com.thedeadpixelsociety.passport.passport

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginEmailFragment : Fragment() {

    companion object {
        fun newInstance() = LoginEmailFragment()
    }

    private lateinit var viewModel: LoginEmailViewModel
    private lateinit var mActivity: LoginActivity
    /**
     * Built in initPassportValidation and read by the Next click listener, so it must be set
     * before any click.
     */
    private lateinit var mValidator: Passport
    private val mFragmentScope = UiLifecycleScope()

    /**
     * Set once the underline has played forward after a code request; onInvalidEmail plays it back
     * only when this is true.
     */
    private var mAnimationPlayed = false
    /**
     * True while the animation speed is flipped negative, so onValidEmail knows to flip it back
     * before playing.
     */
    private var mAnimationReversed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_login_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Adjust Animation Color
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).postDelayed({
            requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).adjustColor(ContextCompat.getColor(requireContext(), R.color.colorFontOnBoarding))
        }, 50)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = (activity as LoginActivity)
        viewModel = ViewModelProviders.of(this).get(LoginEmailViewModel::class.java)
        lifecycle.addObserver(mFragmentScope)
        enableNextButton()
        initPassportValidation()
        initListeners()
    }

    private fun initPassportValidation() {
        mValidator = passport {
            rules(requireView().findViewById<AppCompatEditText>(R.id.etEmail)) {
                notEmpty(getString(R.string.login_error_empty_field))
                email(getString(R.string.login_error_invalid_email))
            }
        }
    }

    private fun initListeners() {
        requireView().findViewById<Chip>(R.id.btnNext).setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Returns false when the field is empty or not an email, per the two rules set in
            // initPassportValidation.
            if (mValidator.validate(mActivity)) {
                // The disabled chip blocks repeat requests while one is pending; onError enables
                // it again.
                disableNextButton()
                val etEmail = requireView().findViewById<AppCompatEditText>(R.id.etEmail)
                // Hide the soft keyboard before requesting the login code
                val inputMethodManager = etEmail.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(etEmail.windowToken, 0)
                // onError and onCodeRequested go in as callbacks and drive the rest of the flow.
                viewModel.requestCode(etEmail.text?.trim().toString(), this::onError, this::onCodeRequested)
            } else {
                onInvalidEmail()
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
        //Use the phone number instead of email
        requireView().findViewById<TextView>(R.id.tvUsePhone).setOnClickListener {
            mActivity.showLoginPhoneFragment()
        }
        //Enter with your active directory id
        requireView().findViewById<TextView>(R.id.tvAD).setOnClickListener {
            mActivity.showLoginADFragment()
        }
    }

    private fun onInvalidEmail() {
        // Example: after a code request has set mAnimationPlayed, an invalid submit flips the
        // speed negative and plays the underline backward toward its 0.14 minimum; without a prior
        // play this does nothing.
        if (mAnimationPlayed) {
            enableNextButton()
            mAnimationPlayed = false
            requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).reverseAnimationSpeed()
            mAnimationReversed = true
            requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).playAnimation()
        }
    }

    private fun onValidEmail() {
        // Undo a pending reversal first so playAnimation runs forward toward 0.7.
        if (mAnimationReversed) {
            requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).reverseAnimationSpeed()
            mAnimationReversed = false
        }
        view?.findViewById<LottieAnimationView>(R.id.lvEditTextLine)?.playAnimation()
        mAnimationPlayed = true
    }

    override fun onResume() {
        resetAnimation()
        super.onResume()
    }

    private fun resetAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).apply {
            pauseAnimation()
            // Playback is limited to 0.14–0.7 of the composition, starting paused at the lower
            // end.
            setProgress(0.14F)
            setMinProgress(0.14F)
            setMaxProgress(0.7F)
        }
    }

    private fun disableNextButton() {
        requireView().findViewById<Chip>(R.id.btnNext).apply {
            isEnabled = false
            alpha = 0.75F
        }
    }

    private fun enableNextButton() {
        requireView().findViewById<Chip>(R.id.btnNext).apply {
            isEnabled = true
            alpha = 1F
        }
    }

    private fun onCodeRequested() {
        // The first coroutine updates the UI at once; the second waits 1800 ms, so the underline
        // plays before the fragment switch.
        mFragmentScope.launch {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            onValidEmail()
        }
        mFragmentScope.launch {
            delay(1800)
            mActivity.showLoginCodeFragment()
            val etEmail = requireView().findViewById<AppCompatEditText>(R.id.etEmail)
            // The activity's email property gets the trimmed text, while the intent extra under
            // EMAIL_KEY gets the raw text.
            mActivity.email = etEmail.text?.trim().toString()
            mActivity.intent.putExtra(LoginActivity.EMAIL_KEY, etEmail.text.toString())
        }
    }

    private fun onError(message: String) {
        // Any request failure enables Next again and sends the user to the no-tribe step.
        enableNextButton()
        mActivity.showNoTribeFragment()
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

}
