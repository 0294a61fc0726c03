/*
 * Phone-number step of the login flow. Tapping next turns on the activity's loading state and
 * passes the picker's full number to LoginPhoneViewModel. On error a snackbar shows the message
 * and loading is turned off. On success the activity sends a verification SMS and loading stays
 * on. A Lottie line under the field is recoloured shortly after creation and reset on every
 * resume.
 */
package be.peldania.app.ui.login.phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import be.peldania.app.R
import be.peldania.app.extensions.adjustColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.login.LoginActivity

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.chip.Chip
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

class LoginPhoneFragment : Fragment() {
    private lateinit var mViewModel: LoginPhoneViewModel

    companion object {
        fun newInstance() = LoginPhoneFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recolour is posted with a 50 ms delay, and the view is looked up again inside the
        // callback.
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).postDelayed({
            requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine)
                .adjustColor(ContextCompat.getColor(requireContext(), R.color.colorFontOnBoarding))
        }, 50)

        // Scoped to this fragment, so the same ViewModel is reused across configuration changes
        // until onCleared runs.
        mViewModel = ViewModelProviders.of(this).get(LoginPhoneViewModel::class.java)
        with(requireView().findViewById<CountryCodePicker>(R.id.cpCountryPicker)) {
            // Links the number field to the picker, so fullNumberWithPlus below combines the
            // chosen country with this field's number.
            registerPhoneNumberTextView(requireView().findViewById<TextView>(R.id.etPhoneNumber))
        }

        requireView().findViewById<Chip>(R.id.btnNext).setOnClickListener {

            (requireActivity() as LoginActivity).startLoading(true)
            val phoneWithCode = requireView().findViewById<CountryCodePicker>(R.id.cpCountryPicker).fullNumberWithPlus
            mViewModel.checkPhone(
                    phone = phoneWithCode,
                    onError = {
                        snackbar(it)
                        (requireActivity() as LoginActivity).startLoading(false)
                    },
                    onSuccess = {
                        (requireActivity() as LoginActivity)
                                .sendVerificationSms(requireView().findViewById<CountryCodePicker>(R.id.cpCountryPicker).fullNumberWithPlus)
                    })
        }
    }

    /**
     * Reloads the line animation and limits playback to 0.14–0.7 of its timeline, starting at
     * 0.14; pausing first stops any run in progress.
     */
    private fun resetAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).pauseAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).setAnimation(R.raw.edittext_line)
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).progress = 0.14f
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).setMinProgress(0.14f)
        requireView().findViewById<LottieAnimationView>(R.id.lvEditTextLine).setMaxProgress(0.7f)
    }

    override fun onResume() {
        resetAnimation()
        super.onResume()
    }
}
