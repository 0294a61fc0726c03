/*
 * Collects the verification code sent by text message and hands it to the hosting login activity
 * for checking. Once the activity exists, the fragment stores it, gets its view model and wires
 * the next button, and every resume refills the field from the activity's launch intent. Only a
 * code of exactly six characters is passed on, and the keyboard is hidden first.
 */
package be.peldania.app.ui.login.phonecode

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.login.code.LoginPhoneCodeViewModel
import kotlinx.android.synthetic.main.fragment_login_phone_code.*

class LoginPhoneCodeFragment : Fragment() {

    private lateinit var mActivity: LoginActivity

    private lateinit var viewModel: LoginPhoneCodeViewModel

    companion object {
        fun newInstance() = LoginPhoneCodeFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_login_phone_code, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast fails unless the host is the login activity.
        mActivity = activity as LoginActivity

        viewModel = ViewModelProviders.of(this).get(LoginPhoneCodeViewModel::class.java)

        initListeners()

    }

    private fun initListeners() {

        btnNext.setOnClickListener {

            // Only the length is checked here: 5 or 7 characters show the error, and any 6
            // characters reach the activity.
            if (etVerification.text.length != 6) {
                onError(getString(R.string.login_code_error_not_filled))
            } else {
                val imm = etVerification.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etVerification.windowToken, 0)
                mActivity.verifySmsCode(etVerification.text.toString())
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Overwrites whatever was typed with the intent's code extra, or clears the field when the
        // extra is absent.
        etVerification.setText(mActivity.intent.getStringExtra(LoginActivity.CODE_KEY) ?: "")
    }

    private fun onError(message: String) {
        snackbar(message)
    }

    private fun onLoggedIn() {
        mActivity.showLoginTribeWelcomeFragment()
    }

}
