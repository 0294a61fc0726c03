/*
 * Last-name step of the login flow: the layout is inflated, then the next button is wired so a tap
 * asks the hosting LoginActivity to open the function step.
 */
package be.peldania.app.ui.login.lastname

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
class LoginLastNameFragment : Fragment() {
    private lateinit var mActivity: LoginActivity

    companion object {
        fun newInstance() = LoginLastNameFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_last_name, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before initListeners, so the listener uses this reference rather than casting
        // again on each tap.
        mActivity = activity as LoginActivity
        initListeners()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initListeners() {
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            mActivity.showLoginFunctionFragment()
        }
    }
}
