/*
 * Lists profiles alphabetically, with a letter header above the first profile of each new initial
 * and a divider between profiles that share one. Each row shows an avatar with initials and a
 * state badge, the full name and the function, and a tap passes the row view and profile to the
 * callback. Headers are worked out from the previous item in data, so the list has to be sorted by
 * first name and replaced through updateData.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.getThemeColor
import kotlinx.android.synthetic.main.list_item_people_to_meet.view.*

class MeetPeopleAdapter(var data: List<Profile>?, private val callback: (View, Profile) -> Unit) :
    RecyclerView.Adapter<MeetPeopleAdapter.MeetPeopleViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetPeopleViewHolder {
        return MeetPeopleViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_people_to_meet, parent, false)
        )
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: MeetPeopleViewHolder, position: Int) {
        holder.bind(data!![position], callback, this)
    }

    // Replaces the list and rebinds every row; a full refresh is needed because each row's header
    // depends on its neighbour as well as on itself.
    fun updateData(newData: List<Profile>?) {
        data = newData
        notifyDataSetChanged()
    }

    class MeetPeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Profile, callback: (View, Profile) -> Unit, adapter: MeetPeopleAdapter) {

            // Expects a non-empty first_name, since only its first character is read.
            val currentItemFirstLetter = item.first_name[0]

            val adapterPosition = adapterPosition

            // A letter header is shown only where the first letter changes from the previous item
            if (adapterPosition == 0) {
                itemView.tvAlphabet.visibility = View.VISIBLE
                itemView.tvAlphabet.text = currentItemFirstLetter.toString()
                itemView.vDivider.visibility = View.GONE
            } else {
                val previousItemFirstLetter = adapter.data!![adapterPosition - 1].first_name[0]

                // The comparison is by character code and case-sensitive: after "Anna", "Bert"
                // gets a "B" header since 'B' > 'A', and "alex" also gets one since 'a' (97) > 'A'
                // (65); an equal or smaller letter shows only the divider.
                if (currentItemFirstLetter > previousItemFirstLetter) {
                    itemView.tvAlphabet.visibility = View.VISIBLE
                    itemView.tvAlphabet.text = currentItemFirstLetter.toString()
                    itemView.vDivider.visibility = View.GONE
                } else {
                    itemView.tvAlphabet.visibility = View.GONE
                    itemView.vDivider.visibility = View.VISIBLE
                }
            }

            itemView.ivProfile.setImage(
                item.image,
                item.initials,
                getThemeColor(),
                item.state?.icon ?: "",
                item.state?.image
            )

            itemView.tvName.text = item.fullName
            itemView.tvFunction.text = item.function ?: ""

            itemView.setOnClickListener {
                callback.invoke(itemView, item)
            }

        }
    }

}
