/*
 * Shows a list of profiles as suggestion cards, each with the profile's image, totem name and a
 * greeting line built from the first name. The adapter inflates one layout per row and hands each
 * profile, together with the two click handlers it was built with, to the holder's bind. Assigning
 * data does not refresh the list by itself, and a null list counts as zero rows.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.load
import kotlinx.android.synthetic.main.list_item_do_you_know.view.*

class MeetDoYouKnowAdapter(
    var data: List<Profile>?,
    private val callback: (View, Profile) -> Unit,
    private val chatWithCallback: (View, Profile) -> Unit
) : RecyclerView.Adapter<MeetDoYouKnowAdapter.MeetDoYouKnowViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetDoYouKnowViewHolder {
        return MeetDoYouKnowViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_do_you_know, parent, false)
        )
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: MeetDoYouKnowViewHolder, position: Int) {
        holder.bind(data!![position], callback, chatWithCallback, this)
    }

    class MeetDoYouKnowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            profile: Profile,
            callback: (View, Profile) -> Unit,
            chatWithCallback: (View, Profile) -> Unit,
            adapter: MeetDoYouKnowAdapter
        ) {
            itemView.ivDoYouKnow.load(profile.image)
            // Listeners are set again on every bind, so a recycled row always reports the profile
            // it currently shows; tapping the image and tapping the chat icon go to separate
            // callbacks.
            itemView.ivDoYouKnow.setOnClickListener {
                callback.invoke(itemView, profile)
            }
            itemView.ivChatWith.setOnClickListener {
                chatWithCallback.invoke(itemView, profile)
            }
            itemView.tvTotem.text = profile.totem_name

            itemView.tvDoYouKnow.text = App.context.getString(R.string.do_you_know, profile.first_name)

        }
    }

}
