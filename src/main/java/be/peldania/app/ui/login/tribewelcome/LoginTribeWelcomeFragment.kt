/*
 * Greets the user with the logo of their first tribe and moves on to the terms screen. Once the
 * view exists, the fragment stores the host as a login activity, reads the tribe from its view
 * model and wires the next button to the activity's terms step.
 */
package be.peldania.app.ui.login.tribewelcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.extensions.load
import be.peldania.app.ui.login.LoginActivity
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_login_tribe_welcome.*

class LoginTribeWelcomeFragment : Fragment() {

    private lateinit var mActivity: LoginActivity

    private lateinit var viewModel: LoginTribeWelcomeViewModel

    companion object {
        fun newInstance() = LoginTribeWelcomeFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_tribe_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mActivity = activity as LoginActivity

        viewModel = ViewModelProviders.of(this).get(LoginTribeWelcomeViewModel::class.java)

        // The argument is null when no stored user or tribe is found, and fit-center scales the
        // image to fit inside the view.
        ivTribe.load(viewModel.getFirstUserTribe()?.logo, RequestOptions.fitCenterTransform())

        btnNext.setOnClickListener {
            mActivity.showLoginTermsFragment()
        }

        super.onViewCreated(view, savedInstanceState)
    }

}
