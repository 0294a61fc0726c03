/*
 * Fills the cards of an events strip from a list of Event objects and caps the strip at four
 * cards. The adapter inflates each card and hands its Event and two caller-supplied lambdas to the
 * view holder. The holder restyles the card by event type and by attendance state, then rebuilds
 * the label chips. Recycled rows keep whatever the previous bind set, so each bind sets the
 * visibility, colours and listeners again instead of relying on layout defaults. A tap on the card
 * goes to callback, and a tap on the attend chip goes to onAttend.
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
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.customviews.MultiImageView
import be.peldania.app.data.model.Event
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class ExploreEventsAdapter(
    var data: List<Event>,
    val callback: (View, Event) -> Unit,
    val onAttend: (Event, Boolean) -> Unit
) :
    RecyclerView.Adapter<ExploreEventsAdapter.ExploreEventsViewHolder>() {

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself; the parent
     * is passed only so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreEventsViewHolder {
        val inflatedView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_explore_event, parent, false)
        return ExploreEventsViewHolder(inflatedView)
    }

    // Shows at most four events
    override fun getItemCount(): Int =
        if (data.size <= 4) data.size else 4

    /**
     * Positions run from 0 to 3 at most, because getItemCount never exceeds four. With seven
     * events, for example, only data[0] to data[3] are ever bound.
     */
    override fun onBindViewHolder(holder: ExploreEventsViewHolder, position: Int) =
        holder.bind(data[position], callback, onAttend)

    /**
     * A nested class, not an inner one, so it cannot reach the adapter's fields; the lambdas reach
     * it through bind on every call.
     */
    class ExploreEventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        // The steps run in order: shared styling, a type-specific branch, the attend chip, then
        // the labels. The attend-chip block sets the chip's visibility after the type branch has
        // already set it, so that final assignment is the one that holds.
        fun bind(
            event: Event,
            callback: (View, Event) -> Unit,
            onAttend: (Event, Boolean) -> Unit
        ) {
            itemView.apply {
                findViewById<TextView>(R.id.tvDivider).adjustToTheme()
                findViewById<ImageView>(R.id.ivDot).adjustToTheme()
                // The duration chip's theme background and countdown text are set for every type.
                // Only the EVENT branch below leaves the chip visible.
                findViewById<Chip>(R.id.chDuration).apply {
                    chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                    text = event.timeUntilParticipationClosing
                }
                findViewById<TextView>(R.id.tvEventName).text = event.title
                findViewById<TextView>(R.id.tvPlace).text = event.location
                findViewById<TextView>(R.id.tvTime).text = event.date
                findViewById<MultiImageView>(R.id.ivAttendies).setImages(event.participants)

                // Inside apply, this is itemView, so the card view and its event go to callback on
                // each tap. The listener is replaced on every bind, so a recycled card reports its
                // current event.
                setOnClickListener {
                    callback.invoke(this, event)
                }

                // Hides the separator when location is null or "", so a card with no place shows
                // no dangling divider.
                if (event.location.isNullOrEmpty())
                    findViewById<TextView>(R.id.tvDivider).visibility = View.GONE
                else
                    findViewById<TextView>(R.id.tvDivider).visibility = View.VISIBLE

                // Birthday and seniority cards share the same look: a theme-tinted card, a
                // background picture, white text and dot, and no attend or duration chip. Their
                // attendee strip is INVISIBLE rather than GONE, so it still keeps its space. Plain
                // events get a white card, black text, no picture, and the dot tinted back to the
                // theme.
                when (event.type) {
                    Event.BIRTHDAY -> {
                        findViewById<CardView>(R.id.cvCard).backgroundTintList =
                            ColorStateList.valueOf(getThemeColor())
                        findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.bg_card_birthday)
                        findViewById<Chip>(R.id.chAttend).visibility = View.GONE
                        findViewById<Chip>(R.id.chDuration).visibility = View.GONE
                        findViewById<MultiImageView>(R.id.ivAttendies).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.ivDot).imageTintList =
                            ColorStateList.valueOf(Color.WHITE)
                        findViewById<TextView>(R.id.tvEventName)
                            .setTextColor(Color.WHITE)
                        findViewById<TextView>(R.id.tvTime)
                            .setTextColor(Color.WHITE)
                    }
                    Event.SENIORITY -> {
                        findViewById<CardView>(R.id.cvCard).backgroundTintList =
                            ColorStateList.valueOf(getThemeColor())
                        findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                        findViewById<Chip>(R.id.chDuration).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.bg_card_ancien)
                        findViewById<Chip>(R.id.chAttend).visibility = View.GONE
                        findViewById<MultiImageView>(R.id.ivAttendies).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.ivDot).imageTintList =
                            ColorStateList.valueOf(Color.WHITE)
                        findViewById<TextView>(R.id.tvEventName)
                            .setTextColor(Color.WHITE)
                        findViewById<TextView>(R.id.tvTime)
                            .setTextColor(Color.WHITE)

                    }
                    // This branch turns back on everything the other two branches hide. Without
                    // it, a card recycled from a birthday row would keep the picture and the white
                    // text.
                    Event.EVENT -> {
                        findViewById<CardView>(R.id.cvCard).backgroundTintList =
                            ColorStateList.valueOf(Color.WHITE)
                        findViewById<ImageView>(R.id.ivImage).visibility = View.GONE
                        findViewById<Chip>(R.id.chAttend).visibility = View.VISIBLE
                        findViewById<Chip>(R.id.chDuration).visibility = View.VISIBLE
                        findViewById<MultiImageView>(R.id.ivAttendies).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivDot).adjustToTheme()
                        findViewById<TextView>(R.id.tvEventName)
                            .setTextColor(Color.BLACK)
                        findViewById<TextView>(R.id.tvTime)
                            .setTextColor(Color.BLACK)
                    }
                }

                // The chip passes the event with true to onAttend on every tap, whatever
                // participationStatus currently holds.
                findViewById<Chip>(R.id.chAttend).apply {
                    setOnClickListener {
                        onAttend(event, true)
                    }
                    visibility = if (event.type == Event.EVENT) View.VISIBLE else View.GONE
                    // participationStatus has three states. true gives a theme-filled chip with
                    // white text and a check icon. false and null both give a white chip with a
                    // grey outline and grey icon, and differ only in the icon: close for false,
                    // help for null.
                    when (event.participationStatus) {
                        true -> {
                            chipStrokeColor =
                                ColorStateList.valueOf(getThemeColor())
                            chipBackgroundColor =
                                ColorStateList.valueOf(getThemeColor())
                            setTextAppearance(R.style.ChipTextSelected)
                            chipIconTint =
                                ColorStateList.valueOf(getColor(context, R.color.colorWhite))
                            rippleColor =
                                ColorStateList.valueOf(getColor(context, R.color.colorBottomBarUnfocused))
                            chipIcon = getDrawable(context, R.drawable.ic_check)
                        }
                        false -> {
                            chipStrokeColor =
                                ColorStateList.valueOf(getColor(context, R.color.colorBottomBarUnfocused))
                            chipBackgroundColor =
                                ColorStateList.valueOf(getColor(context, R.color.colorWhite))
                            setTextAppearance(R.style.ChipTextUnselected)
                            chipIconTint =
                                ColorStateList.valueOf(getColor(context, R.color.colorBottomBarUnfocused))
                            rippleColor = ColorStateList.valueOf(getThemeColor())
                            chipIcon = getDrawable(context, R.drawable.ic_close)
                        }
                        null -> {
                            chipStrokeColor =
                                ColorStateList.valueOf(getColor(context, R.color.colorBottomBarUnfocused))
                            chipBackgroundColor =
                                ColorStateList.valueOf(getColor(context, R.color.colorWhite))
                            setTextAppearance(R.style.ChipTextUnselected)
                            chipIconTint =
                                ColorStateList.valueOf(getColor(context, R.color.colorBottomBarUnfocused))
                            rippleColor = ColorStateList.valueOf(getThemeColor())
                            chipIcon = getDrawable(context, R.drawable.ic_help)
                        }
                    }
                }
                updateLabels(event)
            }
        }

        // Clears the ChipGroup first. Otherwise a recycled row would keep the previous event's
        // chips and add the new ones after them. An event with no labels leaves the group empty.
        private fun updateLabels(item: Event) {
            itemView.apply {
                val labelHolder = findViewById<ChipGroup>(R.id.cgLabels)
                labelHolder.removeAllViews()
                for (label in item.labels) {
                    labelHolder.addView(Chip(labelHolder.context).apply {
                        setTextAppearanceResource(R.style.ChipTextTag)
                        setTextColor(Color.WHITE)
                        // Sizes are in dp and are turned into pixels with the screen density. At a
                        // density of 2.0, the minimum height is 64 px and the corner radius is 8
                        // px.
                        chipMinHeight = 32 * resources.displayMetrics.density
                        chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                        chipCornerRadius = 4 * resources.displayMetrics.density
                        text = label.label
                    })
                }
            }
        }
    }
}
