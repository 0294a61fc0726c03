/*
 * Lists the selectable states, each row showing its name, either an image or a text icon, and a
 * check mark on the state whose id equals activeStateId. The adapter passes each state with the
 * active id and the callback to the holder, which reports taps with the clicked view. Assigning
 * data or activeStateId does not refresh anything, so a caller that changes them has to notify the
 * adapter for rows to update.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.model.State
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.load
import kotlinx.android.synthetic.main.list_item_occupation.view.*

class OccupationAdapter(
    var data: List<State> = listOf(),
    var activeStateId: Long = 0,
    val callback: (View, State) -> Unit
) : RecyclerView.Adapter<OccupationAdapter.OccupationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccupationViewHolder {
        return OccupationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_occupation, parent, false)
        )
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: OccupationViewHolder, position: Int) {
        holder.bind(data[position], activeStateId, callback)
    }

    class OccupationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(state: State, activeStateId: Long, callback: (View, State) -> Unit) {

            itemView.tvState.text = state.state

            // Image and text icon are exclusive; the hidden one is INVISIBLE rather than GONE, so
            // it keeps its space in the layout.
            if (state.image != null) {
                itemView.ivIcon.visibility = View.VISIBLE
                itemView.tvIcon.visibility = View.INVISIBLE

                itemView.ivIcon.load(state.image)
            } else {
                itemView.ivIcon.visibility = View.INVISIBLE
                itemView.tvIcon.visibility = View.VISIBLE

                itemView.tvIcon.text = state.icon
            }

            itemView.ivActive.adjustToTheme()
            itemView.ivActive.isVisible = state.id == activeStateId

            itemView.setOnClickListener {
                callback.invoke(it, state)
            }
        }
    }

}
