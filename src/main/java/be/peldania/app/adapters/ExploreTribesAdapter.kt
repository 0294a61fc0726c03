/*
 * Shows tribes as rows, each with a themed checkbox marking whether that tribe is active and the
 * tribe's logo. A tap on a row reports its tribe through the callback, and a null list is treated
 * as empty.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.data.model.Tribe
import be.peldania.app.extensions.load
import be.peldania.app.extensions.adjustToTheme

class ExploreTribesAdapter(
    val data: List<Tribe>?,
    private val callback: (item: Tribe) -> Unit
) :
    RecyclerView.Adapter<ExploreTribesAdapter.ExploreTribesViewHolder>() {

    class ExploreTribesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener sits on the whole row. The checked state is reassigned on every bind,
         * so a recycled row always matches the tribe it now holds.
         */
        fun bind(item: Tribe, callback: (item: Tribe) -> Unit) {
            itemView.apply {
                setOnClickListener { callback(item) }
                findViewById<CheckBox>(R.id.chTribe).apply {
                    adjustToTheme()
                    isChecked = item.isActiveTribe()
                }
                // With no logo, the image is cleared, so a recycled row never shows the previous
                // tribe's logo.
                findViewById<ImageView>(R.id.ivTribeIcon).load(item.logo)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreTribesViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_tribes, parent, false)
        return ExploreTribesViewHolder(view)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: ExploreTribesViewHolder, position: Int) {
        // data!! is reached only when getItemCount is above zero, which needs a non-null list,
        // because RecyclerView binds only positions below the item count.
        holder.bind(data!![position], callback)
    }
}
