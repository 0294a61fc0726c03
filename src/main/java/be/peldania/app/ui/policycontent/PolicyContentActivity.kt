/*
 * Shows one topic file's name and HTML body. The file id arrives as an intent extra, and a view
 * model built for that id exposes the file as live data. Each emitted file is rendered into the
 * two text views.
 */
package be.peldania.app.ui.policycontent

import android.os.Build
import android.os.Bundle
import android.text.Html
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.data.model.TopicFile
import be.peldania.app.util.PeldaniaLinkMovementMethod
import kotlinx.android.synthetic.main.activity_policy_content.*

class PolicyContentActivity : AppCompatActivity() {
    private lateinit var mViewModel: PolicyContentViewModel

    companion object {
        /**
         * Extra key under which callers such as PolicyFileFragment pass the file id.
         */
        const val TOPIC_FILE_ID = "topic_file_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy_content)
        // The factory hands the id to the view model's constructor; a missing extra becomes -1.
        mViewModel = ViewModelProviders.of(this, PolicyContentViewModel.FACTORY(intent.getLongExtra(
            TOPIC_FILE_ID, -1))).get(PolicyContentViewModel::class.java)
        initObservables()
        ivBack.setOnClickListener { onBackPressed() }
    }

    private fun initObservables() {
        mViewModel.topicFileLive.observe(this) {
            updateText(it)
        }
    }

    private fun updateText(file: TopicFile) {
        tvPolicy.text = file.name
        tvContent.movementMethod = PeldaniaLinkMovementMethod.getInstance(this)
        // Android N and later take an explicit mode flag, while older releases use the
        // single-argument form.
        tvContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(file.content, Html.FROM_HTML_MODE_LEGACY)
        } else Html.fromHtml(file.content)
    }
}
