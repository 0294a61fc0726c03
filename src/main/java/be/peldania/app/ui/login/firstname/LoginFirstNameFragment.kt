/*
 * First-name step of the login flow: it inflates its layout, disables the first-name field so it
 * cannot be edited, and sends the next tap to the hosting LoginActivity, which opens the last-name
 * step.
 */
package be.peldania.app.ui.login.firstname

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment

import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity

import com.google.android.material.chip.Chip

/**
 * A simple [Fragment] subclass.
 */
class LoginFirstNameFragment : Fragment() {
    /**
     * Set in onActivityCreated; the cast there throws if the host is not a LoginActivity.
     */
    private lateinit var mActivity: LoginActivity

    companion object {
        fun newInstance() = LoginFirstNameFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_first_name, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        mActivity = activity as LoginActivity
        // Runs after onCreateView, so requireView() returns the inflated layout here.
        requireView().findViewById<AppCompatEditText>(R.id.etFirstName).isEnabled = false
        initListeners()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initListeners() {
        requireView().findViewById<Chip>(R.id.btnNext).setOnClickListener {
            mActivity.showLoginLastNameFragment()
        }
    }
}
