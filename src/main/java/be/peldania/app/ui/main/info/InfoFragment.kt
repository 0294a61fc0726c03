/*
 * Shows the active tribe's topic groups in a two-column grid, filtered by a search field, and
 * opens a detail screen when a group is tapped. On activity creation it gets InfoViewModel, asks
 * it to fetch topics, and observes the tribe live data. Each tribe update goes through updateList,
 * which filters the groups by label and passes the result to the adapter. Fetches also run from
 * refresh and from pull-to-refresh, and their errors appear as snackbars. onActivityCreated must
 * run before the other methods, because they use the lateinit view model and the synthetic views.
 */
package be.peldania.app.ui.main.info

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.adapters.TopicGroupAdapter
import be.peldania.app.data.model.TopicGroup
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.onChange
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.topicgroupdetail.TopicGroupDetailActivity
import be.peldania.app.util.UiLifecycleScope
import kotlinx.android.synthetic.main.fragment_info.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InfoFragment : Fragment() {
    private lateinit var viewModel: InfoViewModel
    private val mScope = UiLifecycleScope()

    /**
     * The adapter is built on first use with an empty list. A tap passes the group's type to
     * TopicGroupDetailActivity, and the position argument is ignored.
     */
    private val topicGroupAdapter: TopicGroupAdapter by lazy {
        TopicGroupAdapter(listOf()) { topicGroup, _ ->
            val intent = Intent(activity, TopicGroupDetailActivity::class.java)
            intent.putExtra(TopicGroupDetailActivity.TOPIC_GROUP, topicGroup.type)
            startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(InfoViewModel::class.java)

        // A null error message is shown as the text "null", because toString is called on the
        // nullable string.
        viewModel.updateTopics { message -> snackbar(message.toString()) }

        lifecycle.addObserver(mScope)
        initObservables()
        // Every edit registers the tribe observer again; the search text itself is only read
        // inside updateList.
        etSearchBar.onChange { initObservables() }

        initTopicGroups()
        initSwipeToRefresh()
    }

    private fun initObservables() {
        viewModel.tribeLive.observe(this) { tribe ->
            tribe ?: return@observe
            updateList(tribe.topic_groups)
        }
    }

    fun refresh() {
        viewModel.updateTopics { message -> snackbar(message.toString()) }
        rvPolicies.layoutManager?.smoothScrollToPosition(rvPolicies, RecyclerView.State(), 0)
    }


    private fun initSwipeToRefresh() {
        srContainer.setColorSchemeColors(getThemeColor())
        srContainer.setOnRefreshListener {
            viewModel.updateTopics { message -> snackbar(message.toString()) }
            // The spinner is hidden after a fixed second, whether or not the request has finished.
            mScope.launch {
                delay(1000)
                srContainer.isRefreshing = false
            }
        }
    }

    private fun initTopicGroups() {
        rvPolicies.adapter = topicGroupAdapter
        rvPolicies.layoutManager = object : GridLayoutManager(activity, 2) {
            override fun canScrollVertically(): Boolean {
                // Do not allow scrolling of RecyclerView
                return false
            }
        }

        rvPolicies.setEmptyView(tvEmptyList)

    }

    private fun updateList(topics: List<TopicGroup>) {
        // This is a case-insensitive substring match: the search "camp" keeps the label "Camping",
        // and an empty search keeps every group.
        topicGroupAdapter.updateData(topics.filter {
            it.label.toLowerCase()
                    .contains(etSearchBar.text.toString().toLowerCase())
        })
        topicGroupAdapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance() = InfoFragment()
    }

    /**
     * Pending topic requests are cancelled; the view model, kept over a rotation, can still make
     * new ones.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.disposeAllCalls()
    }

}
