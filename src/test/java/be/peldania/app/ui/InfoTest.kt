/*
 * Walks the Info tab from the topic-group list, narrowed by the search bar, through
 * TopicGroupDetailActivity and PolicyFileActivity to PolicyContentActivity. Each of these screens
 * is opened from the intent the one before it started. At every level the test waits for the
 * adapter's data and the laid-out rows before it clicks a child view, and it checks the title
 * carried over to the next screen.
 */
package be.peldania.app.ui

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.PoliciesAdapter
import be.peldania.app.adapters.PolicyFileAdapter
import be.peldania.app.adapters.TopicGroupAdapter
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.policycontent.PolicyContentActivity
import be.peldania.app.ui.policyfiles.PolicyFileActivity
import be.peldania.app.ui.topicgroupdetail.TopicGroupDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Info: the topic groups, searching them, a group's topics, a topic's files and a file's content. */
class InfoTest : ScreenTest() {

    @Test
    fun searchedTopicGroupLeadsThroughItsTopicAndFilesToAFilesContent() {
        logIn("an@example.org")
        val main = open(MainActivity::class.java)
        main.selectBottomBarItem(MainActivity.BottomBarItems.INFO)
        val info = main.supportFragmentManager.findFragmentByTag("INFO")!!.requireView()
        val groups = info.findViewById<RecyclerView>(R.id.rvPolicies)
        // The adapter is read again on each call, so the check follows any adapter the tab sets
        // while it loads.
        fun labels() = (groups.adapter as TopicGroupAdapter).data.orEmpty().map { it.label }
        await { labels().containsAll(listOf("Policies", "Practical")) }
        // The upper-case "PRAC" must still find "Practical", so the search ignores case, and it
        // must leave no other group.
        info.findViewById<EditText>(R.id.etSearchBar).setText("PRAC")
        await { labels() == listOf("Practical") && groups.childCount == 1 }
        groups.getChildAt(0).performClick()

        val group = open(TopicGroupDetailActivity::class.java, started(TopicGroupDetailActivity::class.java))
        val topics = group.view<RecyclerView>(R.id.rvPolicies)
        // The row count is awaited as well, because getChildAt(0) below needs a laid-out view.
        await { (topics.adapter as PoliciesAdapter).data.orEmpty().map { it.title } == listOf("Parking") && topics.childCount == 1 }
        assertEquals("Practical", group.view<TextView>(R.id.tvTitle).text.toString())
        topics.getChildAt(0).performClick()

        val topic = open(PolicyFileActivity::class.java, started(PolicyFileActivity::class.java))
        val files = topic.view<RecyclerView>(R.id.rvFiles)
        // The safe cast lets the wait continue while no adapter is set yet, or while the set
        // adapter is of another type.
        await { (files.adapter as? PolicyFileAdapter)?.data?.map { it.name } == listOf("Parking rules", "Bike shed") && files.childCount == 2 }
        assertEquals("Parking", topic.view<TextView>(R.id.tvPolicy).text.toString())
        // Index 1 is the second file, so the content screen must show that file's title and text,
        // not the first file's.
        files.getChildAt(1).performClick()

        val content = open(PolicyContentActivity::class.java, started(PolicyContentActivity::class.java))
        // trim() ignores whitespace around the shown content.
        await { content.view<TextView>(R.id.tvContent).text.toString().trim() == "Behind the building." }
        assertEquals("Bike shed", content.view<TextView>(R.id.tvPolicy).text.toString())
    }
}
