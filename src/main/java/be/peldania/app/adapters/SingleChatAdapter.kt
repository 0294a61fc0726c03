/*
 * Renders a chat thread in a RecyclerView, choosing for each message between an outgoing and an
 * incoming bubble layout. getItemViewType compares each message's profile_id with the current
 * profile stored in Hawk. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder back and passes the message and the relevant callbacks to its bind method. Both
 * holders switch between a text bubble, an image card and a file-name bubble, chosen by message
 * type and MIME. Listeners, visibility and padding are set again on every bind because rows are
 * recycled, and user actions reach the caller only through the constructor's callbacks.
 */
package be.peldania.app.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.util.Linkify
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.data.model.Attachment
import be.peldania.app.data.model.ChatMessage
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.load

import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.list_item_chat_receiver.view.*
import kotlinx.android.synthetic.main.list_item_chat_sender.view.*

class SingleChatAdapter(
        var data: List<ChatMessage>,
    var isGroupChat: Boolean = false,
    val openAttachmentCallback: (View, Attachment) -> Unit = { _, _ -> },
    val deleteMessageCallback: (View, ChatMessage) -> Unit = { _, _ -> },
    private val onProfileCallback: (profileId: Long) -> Unit,
    private val resendMessageCallBack: (message: ChatMessage) -> Unit = { _ -> }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type ids returned by getItemViewType and checked again in onCreateViewHolder and
    // onBindViewHolder, so all three must agree on these values.
    val SENDER = 0;
    val RECEIVER = 1;

    // Any view type other than SENDER gets the receiver layout, so RECEIVER is the fallback.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView: View
        if (viewType == SENDER) {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_chat_sender, parent, false)
            return SingleChatSenderViewHolder(
                itemView
            )

        } else {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_chat_receiver, parent, false)
            return SingleChatReceiverViewHolder(
                itemView
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // A message is outgoing only when its profile_id equals the stored "current_profile". If
    // nothing is stored, the default -1L is compared instead, so every message is shown as
    // received unless a profile id is -1.
    override fun getItemViewType(position: Int): Int {
            val currentMessage = data[position]

        return if (currentMessage.profile_id == Hawk.get<Long?>(
                "current_profile",
                    -1L
                )) {
                SENDER
            } else {
                RECEIVER
            }
    }

    // The cast is based on the holder's own itemViewType, set when onCreateViewHolder ran with the
    // same id. Only the sender holder gets the delete callback, and only the receiver holder gets
    // isGroupChat and the profile callback.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType

        if (viewType == SENDER) {
            holder as SingleChatSenderViewHolder
            holder.bind(
                data[position],
                openAttachmentCallback,
                deleteMessageCallback
            )
        } else if (viewType == RECEIVER) {
            holder as SingleChatReceiverViewHolder
            holder.bind(
                data[position],
                isGroupChat,
                openAttachmentCallback,
                onProfileCallback
            )
        }

    }


    // Declared inner so bind can reach the adapter's resendMessageCallBack, which is not passed in
    // as a parameter.
    inner class SingleChatSenderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The 280dp image bound converted to pixels, e.g. 560px at density 2, used by scaleImage.
         */
        val imageMaxDimens: Float = App.context.resources.displayMetrics.density * 280f
        fun bind(
            message: ChatMessage,
            openAttachmentCallback: (View, Attachment) -> Unit = { _, _ -> },
            deleteMessageCallback: (View, ChatMessage) -> Unit = { _, _ -> },
        ) {
            // tint the bubble background with the theme color
            val bg = App.mContext.getDrawable(R.drawable.bg_chat_input)
            // MULTIPLY multiplies the drawable's pixels by the theme color, so a white bubble
            // takes the theme color and darker areas stay dark.
            bg?.colorFilter = PorterDuffColorFilter(
                getThemeColor(), PorterDuff.Mode.MULTIPLY
            )
            // The bubble background is set again on each bind, so the tint follows the theme color
            // current at bind time.
            itemView.findViewById<TextView>(R.id.tvSentMessage).background = bg

            // The synthetic view properties inside this block resolve against itemView.
            itemView.apply {
                // chat message
                tvSentMessage.text = message.text
                // if no message ID, it means the message has not been sent yet
                tvSentMessage.alpha = if (message.id == null) 0.5f else 1f
                // The spinner shows only while a message is still pending, meaning it has no id
                // and has not failed. A failed message hides it and gets the "!" avatar fallback
                // below, but only when the profile has no initials.
                sending.visibility = if (message.id == null && !message.failedToSend) View.VISIBLE else View.GONE
                ivSender.setImage(
                    url = message.profile?.image,
                    initials = message.profile?.initials ?: if (message.failedToSend) "!" else null,
                    color = getThemeColor()
                )
                tvSenderMoment.text = message.date

                // The same handler is set on the row, the text bubble and the image card, so a
                // long press on any of them toggles the timestamp and delete button.
                setOnLongClickListener { onMessageLongClicked(this) }
                tvSentMessage.setOnLongClickListener { onMessageLongClicked(this) }
                cvSentImage.setOnLongClickListener { onMessageLongClicked(this) }

                // The click listeners are cleared in the else branch because this row may be
                // recycled from a failed message. Without that, tapping a sent message would
                // resend an unrelated one.
                if (message.failedToSend) {
                    this.setOnClickListener { resendMessageCallBack(message) }
                    tvSentMessage.setOnClickListener { resendMessageCallBack(message) }

                } else {
                    this.setOnClickListener(null)
                    tvSentMessage.setOnClickListener(null)
                }

                ivSenderDeleteMessage.setOnClickListener {
                    deleteMessageCallback(itemView, message)
                }


                /**
                 * Message type handler
                 *
                 * Texts and attachements are rendered differently
                 * Attachements have to be checked if they are images or not
                 */
                when (message.type) {
                    "text" -> {
                        // The text branch sets all three visibilities, so a row last used for an
                        // attachment is fully reset.
                        cvSentImage.visibility = View.GONE
                        tvSentMessage.visibility = View.VISIBLE
                        ivSentAttachmentIcon.visibility = View.GONE

                        tvSentMessage.autoLinkMask = Linkify.WEB_URLS or
                                Linkify.EMAIL_ADDRESSES or
                                Linkify.PHONE_NUMBERS or
                                Linkify.MAP_ADDRESSES

                        // An 8dp left padding is set here because the file branch below widens it
                        // to 32dp to make room for the icon, and recycled rows keep that padding
                        // otherwise.
                        tvSentMessage.setPadding(
                            (8 * tvSentMessage.resources.displayMetrics.density).toInt(),
                            tvSentMessage.paddingTop,
                            tvSentMessage.paddingRight,
                            tvSentMessage.paddingBottom,
                        )

                        tvSentMessage.text = message.text
                    }
                    "attachment" -> {
                        // isImage is true only when the attachment and its mime are both non-null,
                        // so the !! in the click listeners below cannot see a null attachment.
                        val isImage = message.attachment?.mime?.contains("image") ?: false

                        if (isImage) {
                            tvSentMessage.visibility = View.GONE
                            cvSentImage.visibility = View.VISIBLE
                            // Width and height fall back to 0 when the attachment lacks them;
                            // scaleImage then sets both sides to 0.
                            scaleImage(
                                ivSentAttachment,
                                message.attachment?.width ?: 0,
                                message.attachment?.height ?: 0
                            )
                            ivSentAttachment.load(message.attachment?.file)
                            cvSentImage.setOnClickListener {
                                openAttachmentCallback(ivSentAttachment, message.attachment!!)
                            }
                        } else {
                            cvSentImage.visibility = View.GONE
                            tvSentMessage.visibility = View.VISIBLE
                            ivSentAttachmentIcon.visibility = View.VISIBLE

                            tvSentMessage.setPadding(
                                (32 * tvSentMessage.resources.displayMetrics.density).toInt(),
                                tvSentMessage.paddingTop,
                                tvSentMessage.paddingRight,
                                tvSentMessage.paddingBottom,
                            )

                            // The mask is reset to 0 so a file name is not linkified with the mask
                            // left from a text message.
                            tvSentMessage.autoLinkMask = 0
                            // Only the last path segment is shown, e.g. "uploads/docs/report.pdf"
                            // becomes "report.pdf". A null file leaves the text null.
                            tvSentMessage.text = message.attachment?.file?.split("/")?.last()
                            tvSentMessage.setOnClickListener {
                                openAttachmentCallback(this, message.attachment!!)
                            }
                        }

                    }
                }

            }


        }
        /**
         * The delete button's visibility follows the timestamp's current state, so the two always
         * appear and disappear together. Returning true consumes the long press, so no click fires
         * after it.
         */
        private fun onMessageLongClicked(v: View): Boolean {
            // The transition animates the visibility change below within the sent-message
            // container.
            TransitionManager.beginDelayedTransition(v.clSentMessageContainer)
            val toggle = if (v.tvSenderMoment.visibility == View.GONE) View.VISIBLE else View.GONE
            v.tvSenderMoment.visibility = toggle
            v.ivSenderDeleteMessage.visibility = toggle
            return true
        }

        // fits the larger side to imageMaxDimens, keeping the aspect ratio
        private fun scaleImage(imageView: ImageView, imageWidth: Int, imageHeight: Int) {
            // Divides both sides by the same ratio, so the larger side lands on imageMaxDimens,
            // scaling up or down. With a bound of 560px, 1120x840 gives ratio 2, so 560x420;
            // 280x140 gives ratio 0.5, so 560x280. With both sides 0, the ratio is 0, 0/0f is NaN,
            // and toInt gives 0.
            val maxSizePx = maxOf(imageWidth, imageHeight)
            val ratio = maxSizePx / imageMaxDimens

            val layoutParams = imageView.layoutParams
            layoutParams.width = (imageWidth / ratio).toInt()
            layoutParams.height = (imageHeight / ratio).toInt()
        }

    }

    // Not inner, so everything it needs from the adapter arrives as bind parameters.
    class SingleChatReceiverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageMaxDimens: Float = App.context.resources.displayMetrics.density * 280f
        fun bind(
            message: ChatMessage,
            isGroupChat: Boolean,
            openAttachmentCallback: (View, Attachment) -> Unit = { _, _ -> },
            onProfileCallback: (profileId: Long) -> Unit = {}
        ) {
            itemView.apply {
                ivReciever.setImage(
                    url = message.profile?.image,
                    initials = message.profile?.initials,
                    color = getThemeColor()
                )
                // Tapping the avatar reports the message's profile_id to the caller.
                ivReciever.setOnClickListener {
                    onProfileCallback(message.profile_id)
                }

                // Timestamp
                findViewById<TextView>(R.id.tvReceiverMoment).text = message.date

                // Received messages have no delete button, so a long press on the row, bubble or
                // image card only toggles the timestamp, animated within the container.
                setOnLongClickListener {
                    TransitionManager.beginDelayedTransition(itemView.clReceivedMessageContainer)
                    itemView.tvReceiverMoment.visibility =
                        if (itemView.tvReceiverMoment.visibility == View.GONE) View.VISIBLE else View.GONE
                    true
                }
                tvReceivedMessage.setOnLongClickListener {
                    TransitionManager.beginDelayedTransition(itemView.clReceivedMessageContainer)
                    itemView.tvReceiverMoment.visibility =
                        if (itemView.tvReceiverMoment.visibility == View.GONE) View.VISIBLE else View.GONE
                    true
                }
                cvReceivedImage.setOnLongClickListener {
                    TransitionManager.beginDelayedTransition(itemView.clReceivedMessageContainer)
                    itemView.tvReceiverMoment.visibility =
                        if (itemView.tvReceiverMoment.visibility == View.GONE) View.VISIBLE else View.GONE
                    true
                }

                /**
                 * Message type handler
                 *
                 * Texts and attachements are rendered differently
                 * Attachements have to be checked if they are images or not
                 */
                when (message.type) {
                    "text" -> {
                        cvReceivedImage.visibility = View.GONE
                        clReceivedMessage.visibility = View.VISIBLE
                        ivRecievedAttachmentIcon.visibility = View.GONE

                        tvReceivedMessage.autoLinkMask = Linkify.WEB_URLS or
                                Linkify.EMAIL_ADDRESSES or
                                Linkify.PHONE_NUMBERS or
                                Linkify.MAP_ADDRESSES

                        tvReceivedMessage.text = message.text
                        // The listener is cleared because a recycled row may carry a file-open
                        // listener from an attachment message.
                        tvReceivedMessage.setOnClickListener(null)
                    }
                    "attachment" -> {
                        // As on the sender side, isImage implies a non-null attachment, which the
                        // !! below relies on.
                        val isImage = message.attachment?.mime?.contains("image") ?: false

                        if (isImage) {
                            clReceivedMessage.visibility = View.GONE
                            cvReceivedImage.visibility = View.VISIBLE
                            scaleImage(
                                ivRecievedAttachment,
                                message.attachment?.width ?: 0,
                                message.attachment?.height ?: 0
                            )
                            ivRecievedAttachment.load(message.attachment?.file)
                            cvReceivedImage.setOnClickListener {
                                openAttachmentCallback(ivRecievedAttachment, message.attachment!!)
                            }
                        } else {
                            cvReceivedImage.visibility = View.GONE
                            clReceivedMessage.visibility = View.VISIBLE
                            ivRecievedAttachmentIcon.visibility = View.VISIBLE

                            // The mask is cleared so the file name is not auto-linked; the text
                            // becomes the last path segment of the file, or null if there is none.
                            tvReceivedMessage.autoLinkMask = 0
                            tvReceivedMessage.text = message.attachment?.file?.split("/")?.last()
                            tvReceivedMessage.setOnClickListener {
                                openAttachmentCallback(itemView, message.attachment!!)
                            }
                        }

                    }
                }

                // In group chats the sender's name is shown above the bubble, so the top padding
                // grows to 28dp and the file icon shifts only 4dp up. In one-to-one chats the
                // padding is 8dp and the icon shifts 24dp up. Both branches set these values, so
                // recycled rows never keep the other mode's layout.
                if (isGroupChat) {
                    tvReceivedMessage.setPadding(
                        tvReceivedMessage.paddingLeft,
                        (28 * tvReceivedMessage.resources.displayMetrics.density).toInt(),
                        tvReceivedMessage.paddingRight,
                        tvReceivedMessage.paddingBottom,
                    )

                    ivRecievedAttachmentIcon.translationY =
                        -4 * ivRecievedAttachmentIcon.resources.displayMetrics.density

                    tvReceiver.adjustToTheme()
                    tvReceiver.text = message.profile?.fullName ?: null
                    tvReceiver.visibility = View.VISIBLE

                } else {
                    tvReceivedMessage.setPadding(
                        tvReceivedMessage.paddingLeft,
                        (8 * tvReceivedMessage.resources.displayMetrics.density).toInt(),
                        tvReceivedMessage.paddingRight,
                        tvReceivedMessage.paddingBottom,
                    )

                    ivRecievedAttachmentIcon.translationY =
                        -24 * ivRecievedAttachmentIcon.resources.displayMetrics.density

                    // The name is still themed and filled in when hidden, so both branches leave
                    // tvReceiver in the same state apart from its visibility.
                    tvReceiver.adjustToTheme()
                    tvReceiver.text = message.profile?.fullName ?: null
                    tvReceiver.visibility = View.GONE
                }

            }
        }

        // fits the larger side to imageMaxDimens, keeping the aspect ratio
        private fun scaleImage(imageView: ImageView, imageWidth: Int, imageHeight: Int) {
            val maxSizePx = maxOf(imageWidth, imageHeight)
            val ratio = maxSizePx / imageMaxDimens

            val layoutParams = imageView.layoutParams
            layoutParams.width = (imageWidth / ratio).toInt()
            layoutParams.height = (imageHeight / ratio).toInt()
        }
    }
}
