/*
 * Collects a six-character verification code and submits it, together with the email stored on the
 * host activity's intent, to the view model, which reports back through error and success
 * callbacks. Each time the screen resumes, the field is prefilled from the code extra that the
 * activity stores from an opened link. Errors appear as a snackbar, and success finishes the whole
 * host activity.
 */
package be.peldania.app.ui.connectaccount.code

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.connectaccount.ConnectAccountActivity
import com.google.android.material.chip.Chip
import com.infideap.blockedittext.BlockEditText
import kotlinx.android.synthetic.main.fragment_connect_account_code.view.*

class ConnectAccountCodeFragment : Fragment() {

    private lateinit var viewModel: ConnectAccountCodeViewModel
    private lateinit var mActivity: ConnectAccountActivity

    companion object {
        fun newInstance() = ConnectAccountCodeFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_connect_account_code, container, false)!!


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ConnectAccountCodeViewModel::class.java)

        // The cast throws if the fragment is hosted by any activity other than
        // ConnectAccountActivity, and the intent reads below depend on that host.
        mActivity = activity as ConnectAccountActivity

        initListeners()

        view!!.btnNext.apply {
            chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
        }
    }

    private fun initListeners() {
        view!!.btnNext.setOnClickListener {
            // Exactly six characters are required: "12345" or "1234567" shows the not-filled error
            // and sends nothing.
            if (view!!.etVerification.text.length != 6) {
                val errorText = getString(R.string.login_code_error_not_filled)
                onError(errorText)
            } else {
                val inputMethodManager =
                    view!!.etVerification.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    view!!.etVerification.windowToken,
                    0
                )
                // A missing email extra is sent as an empty string rather than null.
                val email = mActivity.intent?.getStringExtra(ConnectAccountActivity.EMAIL_KEY) ?: ""
                viewModel.connectAccountWithCode(email, view!!.etVerification.text.toString(),
                    { onError(it) }, { onSuccess() })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so a stored code replaces whatever was typed, and an absent
        // code clears the field.
        val code = mActivity.intent?.getStringExtra(ConnectAccountActivity.CODE_KEY)
        view!!.etVerification.setText(code ?: "")
    }

    private fun onSuccess() {
        mActivity.finish()
    }

    private fun onError(message: String) {
        snackbar(this, message)
    }
}
