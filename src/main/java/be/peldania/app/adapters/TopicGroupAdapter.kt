/*
 * Shows a nullable list of TopicGroup items in a RecyclerView, each row holding the group's icon
 * text and label. A tap on a row calls back with the group and its row view. A null list counts as
 * zero rows, and updateData swaps in a new list reference and redraws all rows.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.model.TopicGroup

class TopicGroupAdapter(
    var data: List<TopicGroup>?,
    private val callback: (TopicGroup, View) -> Unit
) :
    RecyclerView.Adapter<TopicGroupAdapter.TopicGroupViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicGroupViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_policies, parent, false)

        return TopicGroupViewHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: TopicGroupViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 while data is null, so no row is bound then.
        val topicGroup: TopicGroup = data?.get(position)!!
        holder.bind(topicGroup, callback)
    }

    class TopicGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(topicGroup: TopicGroup, callback: (TopicGroup, View) -> Unit) {
            with(itemView) {
                findViewById<TextView>(R.id.tvIcon).text = topicGroup.icon
                findViewById<TextView>(R.id.tvDescription).text = topicGroup.label
                setOnClickListener { callback.invoke(topicGroup, itemView) }
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * up on the next bind without any notification.
     */
    fun updateData(newData: List<TopicGroup>?) {
        data = newData
        this.notifyDataSetChanged()
    }
}
