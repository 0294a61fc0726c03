/*
 * Shows the topics of one topic group in a three-column grid, filtered by the search bar, with
 * pull-to-refresh. The group type comes from an intent extra and keys the view model, whose live
 * topic and group data are observed here. Each topic list update is narrowed by a case-insensitive
 * title match before it reaches the adapter. Tapping a topic either opens its only file directly
 * or goes to a file list screen. Refresh asks the view model to refetch, and any pending calls are
 * disposed in onDestroy.
 */
package be.peldania.app.ui.topicgroupdetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import be.peldania.app.R
import be.peldania.app.adapters.PoliciesAdapter
import be.peldania.app.data.model.TopicFile
import be.peldania.app.extensions.onChange
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.themeColor
import be.peldania.app.ui.policycontent.PolicyContentActivity
import be.peldania.app.ui.policyfiles.PolicyFileActivity
import be.peldania.app.util.UiLifecycleScope

import kotlinx.android.synthetic.main.activity_topic_group_detail.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TopicGroupDetailActivity : AppCompatActivity() {
    private lateinit var viewModel: TopicGroupDetailViewModel
    private val mScope = UiLifecycleScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_topic_group_detail)

        // If the extra is missing, an empty string is passed as the group type, and
        // ViewModelProviders returns the same instance for this activity across configuration
        // changes.
        viewModel = ViewModelProviders.of(
            this,
            TopicGroupDetailViewModel.FACTORY(intent.getStringExtra(TOPIC_GROUP) ?: "")
        )
            .get(TopicGroupDetailViewModel::class.java)

        lifecycle.addObserver(mScope)

        // initList must run before initObservables, because the observer casts rvPolicies.adapter
        // to PoliciesAdapter.
        initList()
        initSwipeToRefresh()
        initObservables()
        initListeners()

        // Each text change re-runs initObservables so that the current search text is applied
        // again to the topic list.
        etSearchBar.onChange {
            initObservables()
        }
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }

    private fun initObservables() {
        viewModel.getTopicsLive().observe(this, Observer {
            (rvPolicies.adapter as PoliciesAdapter).apply {
                // Substring match on the lowercased title, so "pol" matches "Policy A", and empty
                // search text keeps every topic.
                val topics = it.filter {
                    it.title.toLowerCase().contains(etSearchBar.text.toString().toLowerCase())
                }
                data = topics
                notifyDataSetChanged()
            }
        })
        viewModel.getTopicGroupLive().observe(this, Observer {
            findViewById<TextView>(R.id.tvTitle).text = it.label
        })
    }

    private fun initList() {
        rvPolicies.adapter = PoliciesAdapter(listOf()) { item, _ ->
            if (item.topic_files?.size == 1) {
                navigateToFile(item.topic_files!!.first()!!)
            } else {
                this.startActivity(
                    Intent(
                        this,
                        PolicyFileActivity::class.java
                    ).putExtra("topic_id", item.id)
                )
            }
        }

        rvPolicies.layoutManager = object : GridLayoutManager(this, 3) {
            // Vertical scrolling is turned off for the grid itself.
            override fun canScrollVertically(): Boolean = false
        }

        rvPolicies.setEmptyView(findViewById(R.id.tvEmptyList))
    }

    fun navigateToFile(file: TopicFile) {
        // With a URL, an external viewer is started using a MIME type guessed from the URL's
        // extension. Without one, the content is shown in-app by file id.
        if (file.file != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(
                    Uri.parse(file.file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(file.file)
                    )
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(intent)
            } catch (e: Exception) {
                // Any exception from the first start, such as no app handling the guessed type,
                // retries with text/plain. An exception from this retry is not caught here.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(file.file), "text/plain")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(intent)
            }
        } else {
            this.startActivity(
                Intent(
                    this,
                    PolicyContentActivity::class.java
                ).putExtra(PolicyContentActivity.TOPIC_FILE_ID, file.id)
            )
        }
    }

    private fun initSwipeToRefresh() {
        srContainer.setColorSchemeColors(themeColor)
        srContainer.setOnRefreshListener {
            // A null error message is shown as the text "null" because of toString.
            viewModel.updateTopics { snackbar(it.toString()) }

            // Hide the refresh indicator after a fixed delay
            mScope.launch {
                // The indicator is cleared after one second whether or not the request has
                // finished.
                delay(1000)
                srContainer.isRefreshing = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This disposes refresh calls still in flight so that their callbacks no longer run for
        // this screen.
        viewModel.disposeAllCalls()
    }

    companion object {
        /**
         * Intent extra key under which callers pass the topic group type.
         */
        const val TOPIC_GROUP = "topic_group"
    }
}
