/*
 * Function step of the login flow: it inflates its layout and, once the host activity exists,
 * wires the next button to LoginActivity so a tap opens the terms step.
 */
package be.peldania.app.ui.login.function

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity

/**
 * A simple [Fragment] subclass.
 */
class LoginFunctionFragment : Fragment() {
    private lateinit var mActivity: LoginActivity

    companion object {
        fun newInstance() = LoginFunctionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_function, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Stored for the click listener; the cast throws if this fragment is hosted by any other
        // activity.
        mActivity = activity as LoginActivity
        initListeners()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initListeners() {
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            mActivity.showLoginTermsFragment()
        }
    }
}
