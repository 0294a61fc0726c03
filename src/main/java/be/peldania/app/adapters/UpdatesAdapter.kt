/*
 * Shows a list of FeedItem entries as cards inflated from list_item_update. The adapter only
 * creates holders and hands each one its item along with the shared callback.
 * UpdatesViewHolder.bind then fills the image, title, counts, moment text and label chips, tags
 * the image with a per-item transition name and wires the click. Because holders are recycled,
 * bind and updateLabels set or reset every view state they touch, so one item's stroke or chips
 * never carry over to the next.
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
import be.peldania.app.extensions.load
import be.peldania.app.extensions.getThemeColor

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip

class UpdatesAdapter(
    var data: List<FeedItem>,
    val callback: (View, Long) -> Unit
) :
    RecyclerView.Adapter<UpdatesAdapter.UpdatesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpdatesViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row view itself; parent is
        // passed only so the XML layout params are applied.
        val view: View = layoutInflater.inflate(R.layout.list_item_update, parent, false)
        return UpdatesViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: UpdatesViewHolder, position: Int) {
       holder.bind(callback, data[position])
    }

    class UpdatesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(callBack: (View, Long) -> Unit, item: FeedItem) {
            itemView.apply {

                findViewById<ImageView>(R.id.ivUpdateImage).load(
                    item.image,
                    RequestOptions.centerCropTransform()
                )
                findViewById<TextView>(R.id.tvDescription).text = item.title
                // A null likes_count or comments_count is shown as "0".
                findViewById<TextView>(R.id.tvClap).text = (item.likes_count ?: 0).toString()
                findViewById<TextView>(R.id.tvComment).text =
                    (item.comments_count ?: 0).toString()
                findViewById<TextView>(R.id.tvMoment).text = item.moment
                updateLabels(item)

                // Gives each card image a distinct transition name, so an item with id 42 gets
                // "post_image_42".
                this@UpdatesViewHolder.itemView.findViewById<ImageView>(R.id.ivUpdateImage)
                    .apply {
                        ViewCompat.setTransitionName(
                            this,
                            "post_image_${item.id}"
                        )

                    }

                // The listener is set again on each bind so that it captures the current item's id
                // rather than the holder's previous one.
                this@UpdatesViewHolder.itemView.setOnClickListener {
                    callBack(itemView, item.id)
                }

                // Unseen items get a 2dp outline converted to pixels, so at density 3.0 the width
                // is 6. Seen items reset the width to 0 so that a recycled card loses the outline.
                if(!item.seen) {
                    this@UpdatesViewHolder.itemView.findViewById<MaterialCardView>(R.id.cvCard)
                        .setStrokeWidth((2 * context.resources.displayMetrics.density).toInt())
                    this@UpdatesViewHolder.itemView.findViewById<MaterialCardView>(R.id.cvCard)
                        .setStrokeColor(getThemeColor())
                } else {
                    this@UpdatesViewHolder.itemView.findViewById<MaterialCardView>(R.id.cvCard)
                        .setStrokeWidth(0)
                }
            }
        }

        private fun updateLabels(item: FeedItem) {
            val isPoll = item.poll != null
            val labels = item.labels
            val labelsGroup = itemView.findViewById<com.google.android.material.chip.ChipGroup>(R.id.llLabels)
            // Old chips are removed first because the group may still hold chips from an earlier
            // item.
            labelsGroup.removeAllViews()
            // With no labels and no poll, the group is hidden and left empty.
            if (labels.isNullOrEmpty() && !isPoll) {
                labelsGroup.visibility = View.GONE
                return
            }

            labelsGroup.visibility = View.VISIBLE

            // A poll item gets a leading chip with the poll string, placed ahead of the label
            // chips. All chips share the same style, a 32dp minimum height and a 4dp corner
            // radius.
            if (isPoll) {
                val chipView = Chip(labelsGroup.context).apply {
                    setTextAppearanceResource(R.style.ChipTextTag)
                    setTextColor(Color.WHITE)
                    chipMinHeight = 32 * resources.displayMetrics.density
                    chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                    chipCornerRadius = 4 * resources.displayMetrics.density
                    text = context.getString(R.string.poll)
                }
                labelsGroup.addView(chipView)
            }

            item.labels.forEach {
                val chipView = Chip(labelsGroup.context).apply {
                    setTextAppearanceResource(R.style.ChipTextTag)
                    setTextColor(Color.WHITE)
                    chipMinHeight = 32 * resources.displayMetrics.density
                    chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                    chipCornerRadius = 4 * resources.displayMetrics.density
                    text = it.label
                }
                labelsGroup.addView(chipView)
            }
        }
    }


}
