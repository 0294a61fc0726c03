/*
 * Lists the files of one topic. The topic id comes from the host activity's intent, and the view
 * model turns it into live topic data. Each emission refreshes the title, the tag chips and the
 * file list. Choosing a file, or loading a topic with exactly one file, leads to navigateToFile,
 * which either opens a linked file in an outside app or shows inline content in
 * PolicyContentActivity.
 */
package be.peldania.app.ui.policyfiles

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.R
import be.peldania.app.adapters.PolicyFileAdapter
import be.peldania.app.data.model.TopicFile
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.ui.policycontent.PolicyContentActivity
import com.google.android.material.chip.Chip
import kotlinx.android.synthetic.main.fragment_policy_file.*

class PolicyFileFragment : Fragment() {

    companion object {
        fun newInstance() = PolicyFileFragment()
    }

    private lateinit var viewModel: PolicyFileViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_policy_file, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PolicyFileViewModel::class.java)
        // The id must be set before policy is observed, because policy stays null until setPolicy
        // runs.
        viewModel.setPolicy(activity?.intent?.getLongExtra("topic_id", -1)!!)
        viewModel.policy?.observe(this, Observer { topic ->
            topic?.let {
                tvPolicy.text = topic.title
                updateList(topic.topic_files!!.toList())
                // Chips are cleared first so that each emission rebuilds the tags instead of
                // appending duplicates.
                cgTags.removeAllViews()
                val tags = topic.tags
                if (tags.isNullOrEmpty()) cgTags.visibility = View.GONE
                else tags.forEach { tag ->
                    cgTags.addView(Chip(activity).apply {
                        setTextAppearanceResource(R.style.ChipTextTag)
                        setTextColor(Color.WHITE)
                        // Sizes are given in dp and scaled to pixels by screen density; for
                        // example, 32 dp at density 2.0 gives 64 px.
                        chipMinHeight = 32 * resources.displayMetrics.density
                        chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                        chipCornerRadius = 4 * resources.displayMetrics.density
                        text = tag.tag
                    })
                }
            }
        })
        ivBack.setOnClickListener { activity?.onBackPressed() }
    }

    fun updateList(files: List<TopicFile>) {
        // A single file is opened straight away, with no choice shown.
        if (files.size == 1) navigateToFile(files.first())
        rvFiles.adapter =
            PolicyFileAdapter(files) { file, view ->
                navigateToFile(file)
            }
        rvFiles.layoutManager = LinearLayoutManager(activity)
        rvFiles.setEmptyView(tvEmptyList)
    }

    fun navigateToFile(file: TopicFile) {
        // Files with a link open in an outside app, with the MIME type guessed from the link's
        // extension; for example, a .pdf link gives application/pdf.
        if (file.file != null)
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(file.file), MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.file)))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (exception: Exception) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(file.file), "text/plain")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        else {
            // Files without a link carry their content inline, so PolicyContentActivity is opened
            // with the file id.
            startActivity(Intent(activity, PolicyContentActivity::class.java).apply {
                putExtra(PolicyContentActivity.TOPIC_FILE_ID, file.id)
            })
        }
    }

}
