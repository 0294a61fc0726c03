/*
 * A bottom sheet with two rows that passes a numeric action to the hosting ProfileActivity: the
 * share row sends 0 and the save row sends 1.
 */
package be.peldania.app.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import be.peldania.app.R
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottom_sheet_share_options.*

/** Sends the profile's contact card to another app (action 0) or opens it to save it (action 1). */
class ShareOptionsBottomSheet : RoundedBottomSheetDialogFragment() {

    companion object {
        /**
         * Takes no arguments, so a sheet rebuilt by the system needs no bundle.
         */
        fun newInstance() = ShareOptionsBottomSheet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_share_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These codes must match what ProfileActivity.determineShareAction expects.
        tvShareContact.setOnClickListener { share(0) }
        tvSaveContact.setOnClickListener { share(1) }
    }

    private fun share(action: Int) {
        // The sheet closes before the action starts. The host must be a ProfileActivity, otherwise
        // the cast below throws.
        dismiss()
        (activity as ProfileActivity).determineShareAction(action)
    }
}
