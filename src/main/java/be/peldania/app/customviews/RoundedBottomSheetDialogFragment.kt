/*
 * Opens bottom sheets in one shared style: getTheme supplies the style, and onCreateDialog passes
 * it into the BottomSheetDialog it builds.
 */
package be.peldania.app.customviews

import android.app.Dialog
import android.os.Bundle

import be.peldania.app.R

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

public open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
