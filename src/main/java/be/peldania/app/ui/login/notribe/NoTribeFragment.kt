package be.peldania.app.ui.login.notribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import be.peldania.app.R
import kotlinx.android.synthetic.main.fragment_no_tribe.*

/** Login step shown when the e-mail address belongs to no tribe; going back starts the login over. */
class NoTribeFragment : Fragment() {

    companion object {
        fun newInstance() = NoTribeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_no_tribe, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the activity's back handling, so the retry returns to the previous login step; when
        // the fragment is detached, the tap does nothing.
        btnTryAgain.setOnClickListener { activity?.onBackPressed() }
    }
}
