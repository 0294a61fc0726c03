/*
 * Shows the terms page in a web view styled with the app's colours, and lets the user continue to
 * the main screen only after ticking the acceptance box. Setup happens once the activity exists.
 * The colours are turned into hex for the page's style parameter, then the page is loaded, the
 * listeners are wired and the next button starts disabled. The checkbox toggles the button. The
 * button opens the main activity and finishes the login activity.
 */
package be.peldania.app.ui.login.terms

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.main.MainActivity
import kotlinx.android.synthetic.main.fragment_login_terms.*

class LoginTermsFragment : Fragment() {

    private lateinit var mActivity: LoginActivity

    private lateinit var mViewModel: LoginTermsViewModel

    companion object {
        fun newInstance() = LoginTermsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_terms, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        mActivity = activity as LoginActivity
        mViewModel = ViewModelProviders.of(this).get(LoginTermsViewModel::class.java)
        val colorAccent = ContextCompat.getColor(requireContext(), R.color.colorAccentPeldaNiaLight)
        val colorFont = ContextCompat.getColor(requireContext(), R.color.colorFontOnBoarding)

        // The '#' is supplied URL-encoded (%23) in the style string below
        val colorAccentHex = String.format("%06X", 0xFFFFFF and colorAccent)
        val colorFontHex = String.format("%06X", 0xFFFFFF and colorFont)

        // URL-encoded CSS passed to the terms page
        val colors: String = "body%7Bcolor%3A%23$colorAccentHex%3Bbackground-color%3A%23$colorFontHex%7D%7D"

        // A plain client keeps links opening inside the web view.
        wvTerms.webViewClient = WebViewClient()
        wvTerms.loadUrl("https://app.example//terms?s=$colors")
        initListeners()
        // The button starts disabled, so the box must be ticked first.
        disableNextButton()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initListeners() {
        btnNext.setOnClickListener {
            startActivity(Intent(mActivity, MainActivity::class.java))
            // Finishing removes the login flow from the back stack.
            mActivity.finish()
        }
        chTerms.setOnCheckedChangeListener { _, isChecked ->
            when {
                isChecked -> enableNextButton()
                else -> disableNextButton()
            }
        }
    }

    private fun disableNextButton() {
        btnNext.isEnabled = false
        btnNext.alpha = 0.5f
    }

    private fun enableNextButton() {
        btnNext.isEnabled = true
        btnNext.alpha = 1.0f
    }
}
