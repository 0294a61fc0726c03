/*
 * Lists comments in a RecyclerView; each row shows the author's avatar, name, comment text and
 * date. Tapping the avatar passes the comment's profile to openProfileCallback, and a long press
 * shows or hides the date. getItemViewType marks a comment SENDER when its profile_id equals the
 * id stored in Hawk under "current_profile", and RECEIVER otherwise. Both view types still get the
 * same layout and ReactionOthersViewHolder from onCreateViewHolder and are bound alike in
 * onBindViewHolder.
 */
package be.peldania.app.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.customviews.CircularInitialsImageView
import be.peldania.app.data.model.Comment
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.getThemeColor

import com.orhanobut.hawk.Hawk

class ReactionAdapter(var data: List<Comment>, val openProfileCallback: (Profile) -> Unit = {}) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type codes returned by getItemViewType and matched in onBindViewHolder.
    val SENDER = 0
    val RECEIVER = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == SENDER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_comment_receiver, parent, false)
            viewHolder =
                ReactionOthersViewHolder(
                    view
                )
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_comment_receiver, parent, false)
            viewHolder =
                ReactionOthersViewHolder(
                    view
                )
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {

        val profile_id = data[position].profile_id
        // Falls back to -1L when no current profile is stored, so then only a profile_id of -1
        // matches. For example, a stored 7 with profile_id 7 gives SENDER (0), and profile_id 8
        // gives RECEIVER (1).
        val currentProfileId = Hawk.get("current_profile", -1L)
        return if (currentProfileId == null || profile_id != currentProfileId) RECEIVER else SENDER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both branches bind the same way; the cast holds because onCreateViewHolder builds a
        // ReactionOthersViewHolder for every view type.
        when (holder.itemViewType) {
            SENDER -> {
                (holder as ReactionOthersViewHolder).bind(data[position],openProfileCallback)
            }
            RECEIVER -> {
                (holder as ReactionOthersViewHolder).bind(data[position],openProfileCallback )
            }
        }
    }

    // Binds a comment into a sent-message layout: the bubble background is tinted with the theme
    // colour using MULTIPLY, and the avatar shows the profile's image or initials in that colour.
    class ReactionUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(comment: Comment) {
            val drawable =
                App.mContext.getDrawable(R.drawable.bg_chat_input)
            drawable?.colorFilter = PorterDuffColorFilter(getThemeColor(), PorterDuff.Mode.MULTIPLY)
            itemView.findViewById<TextView>(R.id.tvSentMessage).background =
                drawable
            itemView.findViewById<CircularInitialsImageView>(R.id.ivSender).setImage(comment.profile?.image, comment.profile?.initials, getThemeColor())
            itemView.findViewById<TextView>(R.id.tvSentMessage).text = comment.comment
        }
    }

    class ReactionOthersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Text and listeners are set again on every call, so a recycled row shows and reports the
         * comment now bound to it; with no profile, the avatar, name and callback get nothing from
         * it.
         */
        fun bind(comment: Comment, openProfileCallback: (Profile) -> Unit = {}) {
            with(itemView) {
                itemView.findViewById<CircularInitialsImageView>(R.id.ivReciever).setImage(
                    comment.profile?.image,
                    comment.profile?.initials,
                    getThemeColor()
                )
                // Tapping the avatar of a comment with no profile does nothing, as the bindings
                // above only show blanks for it.
                itemView.findViewById<CircularInitialsImageView>(R.id.ivReciever)
                    .setOnClickListener { comment.profile?.let(openProfileCallback) }
                itemView.findViewById<TextView>(R.id.tvReceivedMessage).text = comment.comment

                // The author name takes the theme colour, the same colour given to the avatar.
                itemView.findViewById<TextView>(R.id.tvReceiver).setTextColor(
                    getThemeColor()
                )
                itemView.findViewById<TextView>(R.id.tvReceiver).text =
                    comment.profile?.fullName
                itemView.findViewById<TextView>(R.id.tvReceiverMoment).text = comment.date

                // A long press on the row flips the date between GONE and VISIBLE.
                // beginDelayedTransition is called before the change so the container animates to
                // the new layout, and returning true consumes the press.
                itemView.setOnLongClickListener {
                    TransitionManager.beginDelayedTransition(itemView.findViewById<ConstraintLayout>(R.id.clReceivedMessageContainer))
                    itemView.findViewById<TextView>(R.id.tvReceiverMoment).visibility =
                        if (itemView.findViewById<TextView>(R.id.tvReceiverMoment).visibility == View.GONE) View.VISIBLE else View.GONE
                    true
                }

                // The message text gets the same toggle as the row, with its own long-press
                // listener.
                itemView.findViewById<TextView>(R.id.tvReceivedMessage).setOnLongClickListener {
                    TransitionManager.beginDelayedTransition(itemView.findViewById<ConstraintLayout>(R.id.clReceivedMessageContainer))
                    itemView.findViewById<TextView>(R.id.tvReceiverMoment).visibility =
                        if (itemView.findViewById<TextView>(R.id.tvReceiverMoment).visibility == View.GONE) View.VISIBLE else View.GONE
                    true
                }
            }
        }
    }

}
