/*
 * A last page with a single done button. Pressing it finishes the hosting activity, which ends the
 * whole question flow rather than just leaving this page.
 */
package be.peldania.app.ui.completeprofile.completeProfilePage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import be.peldania.app.R
import kotlinx.android.synthetic.main.fragment_complete_profile_last.*

/** The page after the last question: closes the questions. */
class CompleteProfileLastFragment : Fragment() {

    companion object {
        fun newInstance() = CompleteProfileLastFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_complete_profile_last, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity is null once the fragment is detached, so a late click does nothing.
        btnDone.setOnClickListener { activity?.finish() }
    }
}
