/*
 * Binds a list of Chat rows and passes the clicked view and chat to the callback. Private chats
 * show the other participant's initials and state. Other chat types prefix the preview with the
 * sender's first name, reading it from Realm when the message carries no profile. When a message
 * has no text, the preview describes its attachment instead.
 */
package be.peldania.app.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.dao.profileDao
import be.peldania.app.data.model.Chat
import be.peldania.app.extensions.getThemeColor

import com.orhanobut.hawk.Hawk

import io.realm.Realm

import kotlinx.android.synthetic.main.list_item_chat.view.*

class ChatsAdapter(var data: List<Chat>, private val callback: (View, Chat) -> Unit) :
    RecyclerView.Adapter<ChatsAdapter.ChatsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat, parent, false)
        return ChatsViewHolder(view)
    }

    override fun getItemCount(): Int = data.count()

    override fun onBindViewHolder(holder: ChatsViewHolder, position: Int) {
        val chat = data[position]
        holder.bind(chat, callback)
    }

    class ChatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(chat: Chat, callback: (View, Chat) -> Unit) {
            // Set again on every bind because recycled rows must call back with their current
            // chat.
            itemView.setOnClickListener { callback(itemView, chat) }
            // The other person of a private chat: the first profile that is not the stored own one;
            // if nothing is stored, the first profile.
            val profile = chat.profiles.find { it.id != Hawk.get("current_profile") }

            // A null muted flag is treated as not muted.
            if (chat.muted == true) {
                itemView.ivMuted.visibility = View.VISIBLE
            } else {
                itemView.ivMuted.visibility = View.GONE
            }

            itemView.tvName.text = chat.name
            // Without text, an existing last message is described as an image when its attachment
            // mime contains "image", otherwise as a file. The "yours" wording is used when its
            // profile_id equals the stored current profile; the -1 default means nothing matches
            // when none is stored. With no last message the preview is empty.
            val preview = chat.last_message?.text ?: run {
                chat.last_message?.let {
                    if (chat.last_message?.attachment?.mime?.contains("image") == true) {
                        if (it.profile_id == Hawk.get("current_profile", -1L)) itemView.context.getString(
                            R.string.chat_preview_image_yours
                        ) else itemView.context.getString(R.string.chat_preview_image)
                    } else {
                        if (it.profile_id == Hawk.get("current_profile", -1L)) itemView.context.getString(
                            R.string.chat_preview_file_yours
                        ) else itemView.context.getString(R.string.chat_preview_file)
                    }
                } ?: ""
            }

            val unreadMessages = chat.unread_messages_count
            // The badge is hidden for both a null count and zero.
            if (unreadMessages != null && unreadMessages != 0) {
                itemView.tvBadge.text = unreadMessages.toString()
                itemView.tvBadge.backgroundTintList =
                    ColorStateList.valueOf(getThemeColor())
                itemView.tvBadge.visibility = View.VISIBLE
            } else {
                itemView.tvBadge.visibility = View.GONE
            }

            // Only the type "private" takes this branch; every other type value is shown as a
            // group.
            if (chat.type == "private") {
                itemView.tvPreview.text = preview
                itemView.ivProfile.setImage(
                    chat.image,
                    profile?.initials,
                    getThemeColor(), profile?.state?.icon ?: "", profile?.state?.image
                )
            } else {
                if (chat.last_message != null) {
                    itemView.tvPreview.text = StringBuilder()
                        .append(
                            chat.last_message?.profile?.first_name ?: run {
                                // A missing profile_id looks up id 0, and a profile not found in
                                // Realm shows as "...". A Realm instance is opened on the binding
                                // thread for every such bind and closed right after the lookup.
                                val id = chat.last_message?.profile_id ?: 0
                                val realm = Realm.getDefaultInstance()
                                val daoProfile = realm.profileDao()
                                val dbProfile = daoProfile.findProfileById(id)
                                (dbProfile?.first_name ?: "...").also { realm.close() }
                            }
                        )
                        .append(": ")
                        .append(preview)
                        .toString()
                } else {
                    itemView.tvPreview.text = ""
                }
                itemView.ivProfile.setImage(
                    chat.image,
                    chat.name.first().toString(),
                    getThemeColor()
                )
            }

            // Shows the date string exactly as stored; with no last message the text is cleared.
            itemView.tvTime.text = chat.last_message?.date
        }
    }

}
