/*
 * Follows a spotlight from the Explore tab's see-all link to the full list. It claps spotlight 800
 * and checks the count on screen and the backend's list of likes. It then opens the clappers
 * bottom sheet and taps the clapper. Rows are found by data index, so each wait also requires
 * every row to be laid out.
 */
package be.peldania.app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ClappersAdapter
import be.peldania.app.adapters.ExploreSpotlightAdapter
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.allspotlight.AllSpotlightActivity
import be.peldania.app.ui.allspotlight.spotlightclappersbottomsheet.SpotlightClappersBottomSheetFragment
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** All spotlights, clapping one, its clappers. */
class SpotlightTest : ScreenTest() {

    @Test
    fun spotlightFromExploreTakesAClapAndListsItsClappers() {
        logIn("dirk@example.org")
        open(MainActivity::class.java).click(R.id.tvSeeAllSpotlight)
        val all = open(AllSpotlightActivity::class.java, started(AllSpotlightActivity::class.java))
        val rows = all.view<RecyclerView>(R.id.rvSpotlight)
        val list = rows.adapter as ExploreSpotlightAdapter
        // childCount equal to itemCount means every row is laid out, so a data index is also a
        // child index.
        await { list.data.any { it.id == 800L } && rows.childCount == list.itemCount }
        // A lambda, so the row is looked up again after each change instead of holding a view the
        // list may rebind.
        val row = { rows.getChildAt(list.data.indexOfFirst { it.id == 800L }) }
        assertEquals("An ran her first 10k", row().findViewById<TextView>(R.id.tvReason).text.toString())
        assertEquals("0", row().findViewById<TextView>(R.id.tvClaps).text.toString())

        row().findViewById<View>(R.id.ivClap).performClick()
        // The count goes from 0 to 1, and the backend then lists a single clapper, id 21.
        await { row().findViewById<TextView>(R.id.tvClaps).text.toString() == "1" }
        assertEquals(listOf(21L), RestClientProtected.getSpotlightLikes(4, 800).blockingFirst().map { it.asJsonObject["id"].asLong })

        row().performClick()
        // The sheet is found by its tag, the fragment's class name, after the main looper has run.
        val sheet = sheet(all.supportFragmentManager, SpotlightClappersBottomSheetFragment::class.java.name).dialog!!
        val clappers = sheet.findViewById<RecyclerView>(R.id.rvApplauders)!!
        await { (clappers.adapter as ClappersAdapter).data.map { it.first_name } == listOf("Dirk") && clappers.childCount == 1 }
        // One clap shows the singular "1 clap".
        assertEquals("1 clap", sheet.findViewById<TextView>(R.id.tvApplauses)!!.text.toString())
        clappers.getChildAt(0).performClick()
        // Tapping the clapper opens the profile with the same id the backend listed, 21.
        assertEquals(21L, started(ProfileActivity::class.java).getLongExtra("profile_id", -1))
    }
}
