/*
 * Shows a feed of recent activity in which each ActivityItem is drawn either as an update row or
 * as an event row. getItemViewType maps the item's model_type to one of three codes.
 * onCreateViewHolder picks the layout and holder from that code, and onBindViewHolder casts the
 * holder back by the same code. Both update codes share one layout and one holder, so they
 * currently look identical. visibleImages and data are read at bind time, so new values show only
 * on rows bound after the change.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.data.model.ActivityItem
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.FeedItem
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.loadCircle

class ExploreRecentActivityAdapter(
    var data: List<ActivityItem> = listOf(),
    var visibleImages: Boolean = true,
    val onUpdateClicked: (View, FeedItem) -> Unit,
    val onEventClicked: (View, Event) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes, returned by getItemViewType.
     */
    companion object {
        /**
         * REACTED_UPDATE and LIKED_UPDATE lead to the same holder and layout, but RecyclerView
         * pools views by code, so rows of the two types are not recycled into each other.
         */
        const val REACTED_UPDATE = 0
        const val LIKED_UPDATE = 1
        const val GOES_EVENT = 2
    }

    /**
     * The else branch catches GOES_EVENT and any other code, so any code outside the two update
     * codes gets an event row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            REACTED_UPDATE -> {
                val inflatedView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.list_item_explore_recent_update, parent, false)
                ExploreRecentUpdateViewHolder(inflatedView)
            }
            LIKED_UPDATE -> {
                val inflatedView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.list_item_explore_recent_update, parent, false)
                ExploreRecentUpdateViewHolder(inflatedView)
            }
            else -> {
                val inflatedView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.list_item_explore_recent_event, parent, false)
                ExploreRecentEventsViewHolder(inflatedView)
            }
        }

    override fun getItemCount(): Int = data.size

    /**
     * MODEL_TYPE_FEED becomes REACTED_UPDATE and MODEL_TYPE_EVENT becomes GOES_EVENT. Every other
     * model_type, including unknown ones, falls through to LIKED_UPDATE.
     */
    override fun getItemViewType(position: Int): Int = when (data[position].model_type) {
        ActivityItem.MODEL_TYPE_FEED -> REACTED_UPDATE
        ActivityItem.MODEL_TYPE_EVENT -> GOES_EVENT
        else -> LIKED_UPDATE
    }

    /**
     * Each cast matches the holder class that onCreateViewHolder created for the same
     * itemViewType. Only the event row receives onEventClicked.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            REACTED_UPDATE -> {
                holder as ExploreRecentUpdateViewHolder
                holder.bind(
                    data[position],
                    visibleImages,
                    onUpdateClicked
                )
            }
            LIKED_UPDATE -> {
                holder as ExploreRecentUpdateViewHolder
                holder.bind(
                    data[position],
                    visibleImages,
                    onUpdateClicked
                )
            }
            GOES_EVENT -> {
                holder as ExploreRecentEventsViewHolder
                holder.bind(
                    data[position],
                    visibleImages,
                    onEventClicked
                )
            }
        }
    }

    class ExploreRecentUpdateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The image is loaded on every bind; with no image it is cleared, so a recycled row never
         * keeps the previous picture.
         */
        fun bind(
            update: ActivityItem,
            visibleImages: Boolean,
            callback: (View, FeedItem) -> Unit
        ) {

            itemView.apply {
                findViewById<TextView>(R.id.tvUpdateActionMoment).text = update.date

                // The picture is loaded even when visibleImages is false; the flag only switches
                // the view between VISIBLE and GONE.
                findViewById<ImageView>(R.id.ivUpdateUser).loadCircle(update.image)
                findViewById<ImageView>(R.id.ivUpdateUser).visibility =
                    if (visibleImages) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvUpdateAction).apply {
                    // The title carries HTML markup and is rendered as styled text in legacy mode.
                    text = HtmlCompat.fromHtml(
                        update.title,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }


                setOnClickListener {
                    // A tap needs feed_item to be present. Because of !!, a row whose feed_item is
                    // null throws a NullPointerException when tapped, not when bound.
                    callback(this, update.feed_item!!)
                }
            }
        }
    }

    /**
     * Draws an activity item that points at an event. Here chAttend is a CheckBox that is only
     * themed; it has no listener and no state set.
     */
    class ExploreRecentEventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            event: ActivityItem,
            visibleImages: Boolean,
            callback: (View, Event) -> Unit
        ) {
            itemView.apply {
                findViewById<TextView>(R.id.tvDivider).adjustToTheme()
                findViewById<ImageView>(R.id.ivDot).adjustToTheme()
                findViewById<CheckBox>(R.id.chAttend).adjustToTheme()
                findViewById<TextView>(R.id.tvEventActionMoment).text = event.date

                // As in the update row, visibleImages only hides the avatar. The image load below
                // still runs.
                findViewById<ImageView>(R.id.ivUser).visibility =
                    if (visibleImages) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.ivUser).loadCircle(event.image)

                findViewById<TextView>(R.id.tvAction)
                    .apply {
                        text = HtmlCompat.fromHtml(
                            event.title,
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                    }

                setOnClickListener {
                    // Hands on the nested event, not the ActivityItem. As with feed_item, a null
                    // event throws a NullPointerException only when the row is tapped.
                    callback(this, event.event!!)
                }
            }
        }
    }
}
