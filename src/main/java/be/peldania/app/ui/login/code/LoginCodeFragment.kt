/*
 * Lets the user enter a six-character login code and sends it with the stored email for
 * verification. On each resume the code field is filled from the activity intent. The next button
 * checks the length before calling LoginCodeViewModel. On success control passes to LoginActivity,
 * and errors appear as a snackbar.
 */
package be.peldania.app.ui.login.code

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
import com.google.android.material.chip.Chip
import com.infideap.blockedittext.BlockEditText

class LoginCodeFragment : Fragment() {

    companion object {
        fun newInstance() = LoginCodeFragment()
    }

    private lateinit var mActivity: LoginActivity
    private lateinit var viewModel: LoginCodeViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_code, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the host is not a LoginActivity; the email and code extras are later
        // read from this activity's intent.
        mActivity = activity as LoginActivity
        viewModel = ViewModelProviders.of(this).get(LoginCodeViewModel::class.java)

        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<Chip>(R.id.btnNext).setOnClickListener {
            requireView().findViewById<BlockEditText>(R.id.etVerification).apply {
                // Any length other than 6, including an empty field, shows an error and sends
                // nothing.
                if (text.length != 6) {
                    onError(getString(R.string.login_code_error_not_filled))
                } else {
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(windowToken, 0)
                    // A missing email extra is sent as an empty string rather than stopping the
                    // request.
                    viewModel.loginUserWithCode(
                        mActivity.intent.getStringExtra(LoginActivity.EMAIL_KEY) ?: "",
                        text.toString(),
                        onError = ::onError,
                        onSuccess = ::onLoggedIn
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so any typed code is replaced by the intent's code, or cleared
        // when the extra is missing.
        requireView().findViewById<BlockEditText>(R.id.etVerification).setText(
            mActivity.intent.getStringExtra(LoginActivity.CODE_KEY) ?: ""
        )
    }

    private fun onError(error: String) {
        snackbar(msg = error)
    }

    private fun onLoggedIn() {
        mActivity.showLoginTribeWelcomeFragment()
    }
}
