/*
 * Shows feed items as cards in a RecyclerView, never more than five of them. onCreateViewHolder
 * inflates the card layout, and onBindViewHolder passes the item at a position and both callbacks
 * to the holder. bind then fills in the text, image, chips, transition name and card stroke. A tap
 * on the card passes the card view and the item id to callBack, and a tap on the clap animation
 * passes the id to likeCallback. The list is a public var, so a caller that replaces it must
 * notify the adapter itself.
 */
package be.peldania.app.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.data.model.FeedItem
import be.peldania.app.extensions.launchAsync
import be.peldania.app.extensions.load
import be.peldania.app.extensions.themeColor
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.delay

class ExploreUpdateAdapter(
    var data: List<FeedItem>, private val callBack: (view: View, id: Long) -> Unit,
    private val likeCallback: (id: Long) -> Unit
) :
    RecyclerView.Adapter<ExploreUpdateAdapter.ExploreUpdateViewHolder>() {
    class ExploreUpdateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            callBack: (view: View, id: Long) -> Unit,
            item: FeedItem,
            likeCallback: (id: Long) -> Unit
        ) {
            // Center-crop makes the image fill its view whatever the source aspect ratio.
            val requestOptions = RequestOptions.centerCropTransform()
            itemView.findViewById<ImageView>(R.id.ivUpdateImage)
                .load(item.image, requestOptions)

            itemView.findViewById<TextView>(R.id.tvDescription).text = item.title
            // Null counts are shown as 0, not as the text "null".
            itemView.findViewById<TextView>(R.id.tvClap).text = (item.likes_count ?: 0).toString()
            itemView.findViewById<TextView>(R.id.tvComment).text = (item.comments_count ?: 0).toString()
            itemView.findViewById<TextView>(R.id.tvMoment).text = item.moment
            itemView.findViewById<LottieAnimationView>(R.id.ivClap).setOnClickListener {
                it as LottieAnimationView
                // Only the animation waits the 150 ms inside this block. likeCallback below is
                // called from the click listener itself, outside the block.
                launchAsync {
                    delay(150)
                    try {
                        it.playAnimation()
                    } catch (ex: Exception) {
                    }
                }
                likeCallback(item.id)
            }

            updateLabels(item)

            // The id is part of the name, so no two cards with different ids share a transition
            // name.
            ViewCompat.setTransitionName(
                itemView.findViewById<ImageView>(R.id.ivUpdateImage),
                "post_image_${item.id}"
            )

            itemView.setOnClickListener {
                callBack(itemView, item.id)
            }

            // An unseen item gets a 2 dp stroke in themeColor; for example, density 3.0 gives 6
            // px. A seen item resets the width to 0, so a recycled card that was unseen does not
            // keep its old stroke.
            if (!item.seen) {
                itemView.findViewById<MaterialCardView>(R.id.cvCard)
                    .apply {
                        strokeWidth = ((itemView.context.resources.displayMetrics.density) * 2).toInt()
                        strokeColor = themeColor
                    }
            } else {
                itemView.findViewById<MaterialCardView>(R.id.cvCard).strokeWidth = 0
            }
        }

        private fun updateLabels(item: FeedItem) {

            val hasPoll = item.poll != null
            val labelHolder = itemView.findViewById<ChipGroup>(R.id.cgHolder)
            // Holders are reused, so this clearing is needed. Without it, chips from the
            // previously bound item would remain and the new ones would be added after them.
            labelHolder.removeAllViews()

            // The group is hidden only when there are no labels and no poll.
            if (item.labels.isNullOrEmpty() && !hasPoll)
                labelHolder.visibility = View.GONE
            else {
                labelHolder.visibility = View.VISIBLE

                // The poll chip is added first, so it always comes before the label chips.
                if(hasPoll) {
                    Chip(labelHolder.context)
                        .apply {
                            setTextAppearanceResource(R.style.ChipTextTag)
                            setTextColor(Color.WHITE)
                            // Sizes are given in dp and converted by density. At density 2.0 this
                            // is a 64 px minimum height, and the corner radius below is 8 px.
                            chipMinHeight = (32 * resources.displayMetrics.density)
                            chipBackgroundColor = ColorStateList.valueOf(themeColor)
                            chipCornerRadius = 4 * resources.displayMetrics.density
                            text = context.getString(R.string.poll)
                        }
                        .also {
                            labelHolder.addView(it)
                        }
                }

                // Each label gets one chip, in list order, styled the same way as the poll chip.
                item.labels.forEach {
                    Chip(labelHolder.context)
                        .apply {
                            setTextAppearanceResource(R.style.ChipTextTag)
                            setTextColor(Color.WHITE)
                            chipMinHeight = (32 * resources.displayMetrics.density)
                            chipBackgroundColor = ColorStateList.valueOf(themeColor)
                            chipCornerRadius = 4 * resources.displayMetrics.density
                            text = it.label
                        }
                        .also {
                            labelHolder.addView(it)
                        }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreUpdateViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_explore_update, parent, false)
        return ExploreUpdateViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Caps the count at five. With 8 items only positions 0 to 4 are bound; with 3 items all 3
        // are bound.
        if (data.size <= 5)
            return data.size
        return 5
    }

    override fun onBindViewHolder(holder: ExploreUpdateViewHolder, position: Int) {
        holder.bind(callBack, data[position], likeCallback)
    }
}
