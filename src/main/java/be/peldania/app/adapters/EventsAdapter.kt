/*
 * Shows a list of Event items in a RecyclerView, one card per event, with optional date headers,
 * an attendance chip and a row of label chips. The adapter keeps two lists: data, which is what is
 * displayed, and origData, the full list that filterResults narrows by title. The view holder's
 * bind reads the adapter's displayed list to compare each row's date with the row above, so
 * headers depend on the order of that list. Taps on a card go to callback and taps on the
 * attendance chip go to onAttend.
 */
package be.peldania.app.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.customviews.MultiImageView
import be.peldania.app.data.model.Event
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.util.DateUtil

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * callback receives the tapped row view and its event, onAttend receives the event and an answer,
 * and showHeader false hides every date header.
 */
class EventsAdapter(
    var data: List<Event>?,
    val callback: (View, Event) -> Unit,
    val onAttend: (Event, Boolean?) -> Unit,
    val showHeader: Boolean = true
) :
    RecyclerView.Adapter<EventsAdapter.EventsViewHolder>() {

    /**
     * The whole list, as last passed in or given to updateData; filtering runs against it.
     */
    private var origData: List<Event>? = data
    private var mQuery = ""

    /**
     * Wraps one inflated list_item_event row. Rows are recycled, so bind sets visibility, colors
     * and text again on each call instead of relying on what the layout starts with.
     */
    class EventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills the row from the event and styles it by event type and by participation status.
         * The adapter is passed in so the row above can be read for the date header.
         */
        fun bind(
            event: Event,
            adapter: EventsAdapter,
            callback: (View, Event) -> Unit,
            onAttend: (Event, Boolean?) -> Unit,
            showHeader: Boolean = true
        ) {
            itemView.findViewById<TextView>(R.id.tvDivider).adjustToTheme()
            itemView.findViewById<ImageView>(R.id.ivDot).adjustToTheme()
            itemView.findViewById<Chip>(R.id.chDuration)
                .chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
            itemView.findViewById<Chip>(R.id.chDuration).text = event.timeUntilParticipationClosing
            // The first row compares with 0, the date of the epoch start. A real event on that day
            // would then lose its header.
            val previousDate = DateUtil.getRatherLongerDate(adapter.data?.getOrNull(adapterPosition - 1)?.start_date ?: 0L)
            val date = DateUtil.getRatherLongerDate(event.start_date)
            // The date header is only shown when the date differs from the row above
            if (showHeader) {
                // For example, two events starting on the same day show the date only above the
                // first of them.
                if (previousDate == date) itemView.findViewById<TextView>(R.id.tvDate).visibility = View.GONE
                else {
                    itemView.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvDate).text = date
                }
            } else itemView.findViewById<TextView>(R.id.tvDate).visibility = View.GONE


            // Sets the header text whether or not the header is visible; a null start_date falls
            // back to 0 here.
            itemView.findViewById<TextView>(R.id.tvDate).text =
                DateUtil.getRatherLongerDate(event.start_date ?: 0L)

            itemView.findViewById<TextView>(R.id.tvEventName).text = event.title

            itemView.findViewById<TextView>(R.id.tvPlace).text = event.location

            itemView.findViewById<TextView>(R.id.tvTime).text = event.date

            itemView.findViewById<MultiImageView>(R.id.ivAttendies).setImages(event.participants)

            itemView.setOnClickListener { callback(itemView, event) }
            // The divider separates the time from the place, so it is hidden when there is no
            // location to show.
            if (event.location.isNullOrEmpty()) itemView.findViewById<TextView>(R.id.tvDivider).visibility =
                View.GONE
            else itemView.findViewById<TextView>(R.id.tvDivider).visibility = View.VISIBLE

            // Each branch sets the card tint, image, chips, participants, dot and text colors. A
            // type matching none of the three branches leaves these views as a previous binding
            // set them.
            when (event.type) {
                // Birthday cards use the theme color with a background image and white text, and
                // hide attendance, countdown and participants. The participants are INVISIBLE
                // rather than GONE, so they still take up their space.
                Event.BIRTHDAY -> {
                    itemView.findViewById<CardView>(R.id.cvCard).backgroundTintList =
                        ColorStateList.valueOf(getThemeColor())
                    itemView.findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivImage)
                        .setImageResource(R.drawable.bg_card_birthday)
                    itemView.findViewById<Chip>(R.id.chAttend).visibility = View.GONE
                    itemView.findViewById<Chip>(R.id.chDuration).visibility = View.GONE
                    itemView.findViewById<MultiImageView>(R.id.ivAttendies).visibility =
                        View.INVISIBLE
                    itemView.findViewById<ImageView>(R.id.ivDot).imageTintList =
                        ColorStateList.valueOf(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.tvEventName).setTextColor(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.tvTime).setTextColor(Color.WHITE)
                }

                // Same styling as a birthday, with a different background image.
                Event.SENIORITY -> {
                    itemView.findViewById<CardView>(R.id.cvCard).backgroundTintList =
                        ColorStateList.valueOf(getThemeColor())
                    itemView.findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                    itemView.findViewById<Chip>(R.id.chDuration).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivImage)
                        .setImageResource(R.drawable.bg_card_ancien)
                    itemView.findViewById<Chip>(R.id.chAttend).visibility = View.GONE
                    itemView.findViewById<MultiImageView>(R.id.ivAttendies).visibility =
                        View.INVISIBLE
                    itemView.findViewById<ImageView>(R.id.ivDot).imageTintList =
                        ColorStateList.valueOf(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.tvEventName).setTextColor(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.tvTime).setTextColor(Color.WHITE)
                }

                // Plain events get a white card with black text, with the attendance chip,
                // countdown chip and participants shown and no image.
                Event.EVENT -> {
                    itemView.findViewById<CardView>(R.id.cvCard).backgroundTintList =
                        ColorStateList.valueOf(Color.WHITE)
                    itemView.findViewById<ImageView>(R.id.ivImage).visibility = View.GONE
                    itemView.findViewById<Chip>(R.id.chAttend).visibility = View.VISIBLE
                    itemView.findViewById<Chip>(R.id.chDuration).visibility = View.VISIBLE
                    itemView.findViewById<MultiImageView>(R.id.ivAttendies).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivDot).adjustToTheme()
                    itemView.findViewById<TextView>(R.id.tvEventName).setTextColor(Color.BLACK)
                    itemView.findViewById<TextView>(R.id.tvTime).setTextColor(Color.BLACK)
                }
            }
            itemView.findViewById<Chip>(R.id.chAttend).apply {
                // Each tap passes true, whatever the current participationStatus is.
                setOnClickListener { onAttend(event, true) }
                when (event.participationStatus) {
                    // No answer yet: white chip with an unfocused outline and a help icon.
                    null -> {
                        chipStrokeColor = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                R.color.colorBottomBarUnfocused
                            )
                        )
                        chipBackgroundColor =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorWhite
                                )
                            )
                        setTextAppearance(R.style.ChipTextUnselected)
                        chipIconTint =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorBottomBarUnfocused
                                )
                            )
                        rippleColor =
                            ColorStateList.valueOf(getThemeColor())
                        chipIcon = ContextCompat.getDrawable(context, R.drawable.ic_help)
                    }

                    // Attending: chip filled with the theme color, white icon and a check icon.
                    true -> {
                        chipStrokeColor = ColorStateList.valueOf(getThemeColor())
                        chipBackgroundColor =
                            ColorStateList.valueOf(getThemeColor())
                        setTextAppearance(R.style.ChipTextSelected)
                        chipIconTint =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorWhite
                                )
                            )
                        rippleColor =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorBottomBarUnfocused
                                )
                            )
                        chipIcon = ContextCompat.getDrawable(context, R.drawable.ic_check)
                    }

                    // Not attending: same colors as an unanswered chip, told apart only by the
                    // close icon.
                    false -> {
                        chipStrokeColor = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                R.color.colorBottomBarUnfocused
                            )
                        )
                        chipBackgroundColor =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorWhite
                                )
                            )
                        setTextAppearance(R.style.ChipTextUnselected)
                        chipIconTint =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorBottomBarUnfocused
                                )
                            )
                        rippleColor =
                            ColorStateList.valueOf(getThemeColor())
                        chipIcon = ContextCompat.getDrawable(context, R.drawable.ic_close)
                    }
                }
            }
            // Labels go last; they use their own chip group and don't depend on the styling above.
            updateLabels(event)
        }

        /**
         * Rebuilds the label chips, one per entry in item.labels, each with white text on the
         * theme color.
         */
        private fun updateLabels(item: Event) {

            val chipGroup = itemView.findViewById<ChipGroup>(R.id.cgtags)
            // A recycled row still holds the chips of its previous event, so without this the tags
            // would pile up across bindings.
            chipGroup.removeAllViews()
            for (label in item.labels) {
                val chip = Chip(chipGroup.context)
                // A minimum chip height. For example, 32 dp at density 2.0 gives 64 px.
                val minHeightDp = 32f
                // Dimensions are in dp, so they are scaled by the screen density into the pixels
                // the chip expects.
                val density = chip.resources.displayMetrics.density
                val minHeightPx = (minHeightDp * density)
                chip.setTextAppearanceResource(R.style.ChipTextTag)
                chip.setTextColor(Color.WHITE)
                chip.chipMinHeight = minHeightPx
                chip.chipBackgroundColor =
                    ColorStateList.valueOf(getThemeColor())
                // For example, at density 2.0 the corners get a radius of 8 px, which is 4 dp.
                chip.chipCornerRadius = 4f * density
                chip.text = label.label
                chipGroup.addView(chip)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder {
        return EventsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_event,
                parent,
                false
            )
        )
    }

    /**
     * Replaces both the shown list and the full list. A full refresh is needed because each row's
     * header depends on the row before it, so one change can alter its neighbours.
     */
    fun updateData(newData: List<Event>?) {
        data = newData
        origData = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        return data?.size ?: 0
    }


    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) {
        // data is not null here, because getItemCount returns 0 for a null list and the
        // RecyclerView then requests no binds.
        holder.bind(data!![position], this, callback, onAttend, showHeader)
    }

    /**
     * An empty query restores the whole list in origData. Otherwise titles are matched
     * case-insensitively as substrings; with no list there is nothing to match.
     */
    fun filterResults(query: String) {
        mQuery = query
        val all = origData
        if (query.isEmpty()) updateData(all)
        else {
            updateData(
                all?.filter {
                    // The second argument makes the match ignore case; for example, the query
                    // "bbq" matches the title "Summer BBQ".
                    it.title.contains(query, true)
                }
            )
        }
        // updateData has just set origData to the filtered list, so the full list is put back.
        // Without this, a second query would only search the results of the first one.
        origData = all
    }


}
