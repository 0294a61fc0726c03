package be.peldania.app.ui

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.UpdatesAdapter
import be.peldania.app.ui.allupdates.AllUpdatesActivity
import be.peldania.app.ui.filterbottomsheet.FilterBottomSheetFragment
import be.peldania.app.ui.main.MainActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** All updates and their filters, a post's detail. */
class UpdatesTest : ScreenTest() {

    @Test
    fun updatesFilterSheetShowsTheChosenLabelOrTheUnreadOnes() {
        logIn("an@example.org")
        open(MainActivity::class.java).click(R.id.tvSeeAllUpdates)
        val updates = open(AllUpdatesActivity::class.java, started(AllUpdatesActivity::class.java))
        val list = updates.view<RecyclerView>(R.id.rvUpdates).adapter as UpdatesAdapter
        await { list.data.size == 2 }

        fun filter(label: Boolean, unread: Boolean) {
            updates.click(R.id.ivFilter)
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = (updates.supportFragmentManager.findFragmentByTag(FilterBottomSheetFragment::class.java.name) as DialogFragment).dialog!!
            val sport = sheet.findViewById<ChipGroup>(R.id.cgFilterLabels)!!.getChildAt(0) as Chip
            assertEquals("Sport", sport.text)
            sport.isChecked = label
            sheet.findViewById<SwitchCompat>(R.id.swUnreadOnly)!!.isChecked = unread
            sheet.findViewById<View>(R.id.btnApplyFilter)!!.performClick()
        }
        filter(label = true, unread = false)
        await { list.data.map { it.id } == listOf(56L) }
        filter(label = false, unread = true)
        await { list.data.map { it.id } == listOf(55L) }
        filter(label = false, unread = false)
        await { list.data.size == 2 }
    }
}
