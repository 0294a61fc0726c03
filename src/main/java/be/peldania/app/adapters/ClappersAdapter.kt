/*
 * Binds a list of Profile rows showing the photo or initials, the state icon, full name and
 * function. A click passes the row's profile to the callback. Every row shows a divider except the
 * last.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.getThemeColor

import kotlinx.android.synthetic.main.list_item_clapper.view.*

class ClappersAdapter(var data: List<Profile> = listOf(), val callback: (Profile) -> Unit) :
    RecyclerView.Adapter<ClappersAdapter.ClappersViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClappersViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_clapper, parent, false)
        return ClappersViewHolder(view)
    }

    override fun getItemCount(): Int = data.count()

    override fun onBindViewHolder(holder: ClappersViewHolder, position: Int) {
        val profile = data[position]
        holder.bind(profile, this, callback)
    }

    class ClappersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            profile: Profile,
            adapter: ClappersAdapter,
            callback: (Profile) -> Unit
        ) {
            // Compares the row's position with the adapter's current size: with 5 items, only
            // position 4 hides its divider.
            if (adapterPosition == adapter.itemCount - 1) itemView.vDivider.visibility = View.GONE
            else itemView.vDivider.visibility = View.VISIBLE
            itemView.setOnClickListener { callback.invoke(profile) }
            // Falls back to an empty icon string and a null image when the profile has no state.
            itemView.ivProfile.setImage(
                profile.image,
                profile.initials,
                getThemeColor(), profile.state?.icon ?: "", profile.state?.image
            )
            itemView.tvName.text = profile.fullName
            itemView.tvFunction.text = profile.function
        }

    }
}
