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
    RecyclerView.Adapter<TopicGroupAdapter.PoliciesViewModel>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoliciesViewModel {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_policies, parent, false)

        return PoliciesViewModel(
            itemView
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so nothing is bound until data is set.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: PoliciesViewModel, position: Int) {
        // The !! only throws if data becomes null after the count was read, since a null list
        // shows no rows.
        val specification: TopicGroup = data?.get(position)!!
        holder.bind(specification, callback)
    }

    class PoliciesViewModel(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(specification: TopicGroup, callback: (TopicGroup, View) -> Unit) {
            with(itemView) {
                findViewById<TextView>(R.id.tvIcon).text = specification.icon
                findViewById<TextView>(R.id.tvDescription).text = specification.label
                // The callback gets the clicked group and its row view.
                setOnClickListener { callback.invoke(specification, itemView) }
            }
        }
    }

    fun updateData(newData: List<TopicGroup>?) {
        // Replaces the list reference instead of copying it; null shows an empty list.
        data = newData
        this.notifyDataSetChanged()
    }
}
