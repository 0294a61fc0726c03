package be.peldania.app.ui.filterbottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import be.peldania.app.R
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.model.Label
import com.google.android.material.chip.Chip
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import kotlinx.android.synthetic.main.bottom_sheet_filter.*

/**
 * Picks labels of the active tribe and, when [initial] holds an unread flag (not null), whether to
 * show only unread items; [onApply] gets the chosen label ids and flag (null when not offered).
 * The system rebuilds a shown sheet after a rotation without [onApply], so that one closes.
 */
class FilterBottomSheetFragment(
    private val initial: Pair<List<Int>, Boolean?> = emptyList<Int>() to null,
    private val onApply: (List<Int>, Boolean?) -> Unit = { _, _ -> }
) : RoundedBottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, the constructor defaults replace initial and onApply, so Apply would
        // do nothing.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a stored tribe there are no labels and so no chips.
        val labels: List<Label> = Realm.getDefaultInstance().tribeDao()
            .findTribeById(Hawk.get("active_tribe", -1L))?.labels ?: emptyList()
        labels.forEach { label ->
            cgFilterLabels.addView(Chip(requireContext()).apply {
                text = label.label
                // The tag keeps the label id as an Int, so Apply can read it back with a cast.
                tag = label.id.toInt()
                isCheckable = true
                // Label ids are narrowed to Int, the type the filters use.
                isChecked = label.id.toInt() in initial.first
            })
        }
        swUnreadOnly.visibility = if (initial.second == null) View.GONE else View.VISIBLE
        swUnreadOnly.isChecked = initial.second == true
        btnApplyFilter.setOnClickListener {
            onApply(
                (0 until cgFilterLabels.childCount).map { cgFilterLabels.getChildAt(it) as Chip }.filter { it.isChecked }.map { it.tag as Int },
                initial.second?.let { swUnreadOnly.isChecked }
            )
            dismiss()
        }
    }
}
