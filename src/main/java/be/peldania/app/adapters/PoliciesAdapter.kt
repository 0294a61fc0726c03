/*
 * Lists policy topics, each row showing the topic title beside either an image or a text icon, and
 * reports a tap as the topic plus the row view. A null list counts as zero rows, and updateData
 * swaps the list and redraws every row.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.model.Topic
import be.peldania.app.extensions.load
import kotlinx.android.synthetic.main.list_item_policies.view.*

class PoliciesAdapter(
    var data: List<Topic>?,
    private val callback: (Topic, View) -> Unit
) : RecyclerView.Adapter<PoliciesAdapter.PoliciesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoliciesViewHolder {
        return PoliciesViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_policies, parent, false)
        )
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: PoliciesViewHolder, position: Int) {
        holder.bind(data!![position], callback)
    }

    fun updateData(newData: List<Topic>?) {
        data = newData
        notifyDataSetChanged()
    }

    class PoliciesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Topic, callback: (Topic, View) -> Unit) {

            // A topic with an image gets it loaded and the text icon hidden, otherwise the icon
            // text is shown; INVISIBLE rather than GONE keeps the hidden view's space in the
            // layout.
            if (item.image != null) {
                itemView.tvIcon.visibility = View.INVISIBLE
                itemView.ivIcon.visibility = View.VISIBLE
                itemView.ivIcon.load(item.image)
            } else {
                itemView.tvIcon.visibility = View.VISIBLE
                itemView.ivIcon.visibility = View.INVISIBLE
                itemView.tvIcon.text = item.icon
            }

            itemView.tvDescription.text = item.title

            // This callback takes the item first and the view second, the reverse of the other
            // adapters' callbacks.
            itemView.setOnClickListener {
                callback.invoke(item, itemView)
            }
        }
    }

}
