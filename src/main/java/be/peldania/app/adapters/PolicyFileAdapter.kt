/*
 * Shows topic files as rows, each with an icon chosen from the file's type, a short extension
 * label for non-media files, and the file name. The adapter holds the nullable list and the tap
 * callback and passes both to each view holder on bind. A tap hands the file and its row view back
 * to the caller.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.data.model.TopicFile
import be.peldania.app.util.FileUtils
import kotlinx.android.synthetic.main.list_item_policy_file.view.*

class PolicyFileAdapter constructor(
    var data: List<TopicFile>?, var callback: ((TopicFile, View) -> Unit)
) :
    RecyclerView.Adapter<PolicyFileAdapter.PolicyFileViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : PolicyFileViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.list_item_policy_file, parent, false)
        return PolicyFileViewHolder(itemView)
    }

    override fun getItemCount() : Int {
        // A null list shows as an empty list rather than failing.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: PolicyFileViewHolder, position: Int) {
        holder.bind(data!!.get(position), callback)
    }

    class PolicyFileViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TopicFile, callback: ((TopicFile, View) -> Unit)) {
            // Cleared first because rows are reused, so an extension label from an earlier
            // non-media file would otherwise stay on an image or video row.
            itemView.tvFileExtension.text = ""
            when(item.type) {
                "image" -> itemView.ivFile.setImageResource(R.drawable.ic_file_image)
                "video" -> itemView.ivFile.setImageResource(R.drawable.ic_file_video)
                else -> {
                    itemView.ivFile.setImageResource(R.drawable.ic_file_other)
                    val ext = FileUtils.getFileExtension(item)
                    // Extensions longer than four characters are left blank, so "pdf" or "docx"
                    // shows but a five-character extension does not.
                    itemView.tvFileExtension.text = if (ext.length > 4) "" else ext
                }
            }
            itemView.tvFileName.text = item.name
            itemView.setOnClickListener {callback(item, itemView) }
        }
    }

}
