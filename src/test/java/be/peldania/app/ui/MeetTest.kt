/*
 * Tests the Meet tab: the people list and its search, opening a profile, and the category row that
 * swaps the list's adapter. names reads the current adapter on each call, so the checks follow the
 * list as it reloads. The category choice is checked again after the first opened activity is
 * paused and resumed.
 */
package be.peldania.app.ui

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.ExploreSpotlightAdapter
import be.peldania.app.adapters.MeetCategoriesAdapter
import be.peldania.app.adapters.MeetDoYouKnowAdapter
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.profile.ProfileActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Meet: its categories, searching people, opening a profile. */
class MeetTest : ScreenTest() {

    @Test
    fun searchedColleagueOpensTheirProfileAndTheCategoriesSwitchTheList() {
        logIn("an@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.MEET)
        // The tab picks its first category after 150 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val meet = main.supportFragmentManager.findFragmentByTag("MEET")!!.requireView()
        val people = meet.findViewById<RecyclerView>(R.id.rvPeopleToMeet)
        fun names() = (people.adapter as MeetPeopleAdapter).data.orEmpty().map { it.first_name }
        // The logged-in member must not appear among the people to meet.
        await { names().containsAll(listOf("Bert", "Chloé")) && "An" !in names() }

        // A lower-case part of the name must match a name that has an accent.
        meet.findViewById<EditText>(R.id.etSearchBar).setText("chlo")
        await { names() == listOf("Chloé") && people.childCount == 1 }
        people.getChildAt(0).performClick()
        // The profile opens on top of MainActivity. The Meet views the test holds stay valid and
        // are used again below.
        val profile = open(ProfileActivity::class.java, started(ProfileActivity::class.java))
        await { profile.view<TextView>(R.id.tvProfileName).text.startsWith("Chloé") }

        val categories = meet.findViewById<RecyclerView>(R.id.rvMeetCategories)
        // Each category puts a different adapter on the same RecyclerView: spotlight messages for
        // the second, do-you-know people for the third.
        categories.getChildAt(1).performClick()
        await { (people.adapter as? ExploreSpotlightAdapter)?.data?.map { it.message } == listOf("Welcome Chloé!") }
        categories.getChildAt(2).performClick()
        await { (people.adapter as? MeetDoYouKnowAdapter)?.data.orEmpty().map { it.first_name }.toSet() == setOf("Bert", "Chloé") }
        // Exactly three category rows are laid out.
        assertEquals(3, categories.childCount)
        // Back from another screen, the chosen category stays highlighted.
        opened.first().pause().resume()
        // The first member of activeCategory is the chosen category's index, here the third row.
        assertEquals(2, (categories.adapter as MeetCategoriesAdapter).activeCategory.first)
    }
}
