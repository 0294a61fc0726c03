/*
 * Binds a list of Spotlight entries into rows of list_item_explore_spotlight. Each row shows the
 * profile's name and avatar, the spotlight message, and a clap count with a clap animation. The
 * adapter holds the list and three callbacks and hands them to the view holder on every bind, so
 * the holder keeps no state beyond its views. getItemCount decides how many rows exist, and that
 * same count is passed into bind, where it decides which row drops its divider.
 */
package be.peldania.app.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.customviews.CircularInitialsImageView
import be.peldania.app.data.model.Spotlight
import be.peldania.app.extensions.adjustColor
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.launchAsync
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.delay

/**
 * With fullList false the list is cut to MAX_LINE_COUNT rows. The three callbacks default to
 * no-ops, so a caller can pass only the ones it needs.
 */
class ExploreSpotlightAdapter(
    var data: List<Spotlight>,
    private val fullList: Boolean = true,
    private val callback: (View, Spotlight) -> Unit = {_, _ ->},
    private val likeCallback: (Spotlight) -> Unit = {},
    private val profileCallback: (Spotlight) -> Unit = {}
) : RecyclerView.Adapter<ExploreSpotlightAdapter.ExploreSpotlightViewHolder>() {

    class ExploreSpotlightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every view is set on each bind because holders are recycled, and any value left unset
         * would still show the previous spotlight.
         */
        @SuppressLint("SetTextI18n")
        fun bind(
            size: Int,
            spotlight: Spotlight,
            callback: (View, Spotlight) -> Unit,
            likeCallback: (Spotlight) -> Unit,
            profileCallback: (Spotlight) -> Unit = {}
        ) {
            itemView.apply {
                findViewById<TextView>(R.id.tvName).apply {
                    text = spotlight.profile?.fullName
                    adjustToTheme()
                }
                findViewById<CircularInitialsImageView>(R.id.ivProfile).apply {
                    setImage(
                        spotlight.profile?.image,
                        spotlight.profile?.initials,
                        color = getThemeColor(),
                        status = spotlight.profile?.state?.icon ?: "",
                        statusImage = spotlight.profile?.state?.image
                    )
                }
                findViewById<CircularInitialsImageView>(R.id.ivProfile).setOnClickListener { profileCallback(spotlight) }
                findViewById<TextView>(R.id.tvReason).text = spotlight.message
                // Liked spotlights tint the count and the clap icon with the theme colour. Others
                // get the unfocused bottom-bar colour set explicitly, so a recycled liked row
                // loses its tint.
                findViewById<TextView>(R.id.tvClaps).apply {
                    text = spotlight.likes_count.toString()
                    if (spotlight.liked) adjustToTheme()
                    else setTextColor(ContextCompat.getColor(App.mContext, R.color.colorBottomBarUnfocused))
                }
                findViewById<LottieAnimationView>(R.id.ivClap).apply {
                    if (spotlight.liked) adjustToTheme()
                    else adjustColor(ContextCompat.getColor(App.mContext, R.color.colorBottomBarUnfocused))

                    // Each tap starts the delayed animation and reports the spotlight through
                    // likeCallback. The icon's tint and the count change only when the row is
                    // bound again.
                    setOnClickListener {
                        launchAsync {
                            // Play the clap animation after a short delay
                            delay(150)
                            try {
                                playAnimation()
                            } catch (e: Exception) {
                            }
                        }
                        likeCallback(spotlight)
                    }
                }
                // size is the shown row count, so only the last shown row hides its divider. With
                // 10 spotlights and fullList false, size is 4 and the row at position 3 has none.
                findViewById<View>(R.id.vDivider).visibility = if (adapterPosition == size-1) View.GONE else View.VISIBLE
                // this@apply is the row itself, so callback receives the whole item view together
                // with its spotlight.
                setOnClickListener { callback(this@apply, spotlight) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreSpotlightViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_explore_spotlight, parent, false)
        return ExploreSpotlightViewHolder(view)
    }

    companion object {
        const val MAX_LINE_COUNT = 4
    }

    // For example, 10 spotlights with fullList false give 4 rows, 3 spotlights give 3 rows either
    // way, and fullList true shows all 10.
    override fun getItemCount(): Int = if (data.size <= MAX_LINE_COUNT || fullList) data.size else MAX_LINE_COUNT

    override fun onBindViewHolder(holder: ExploreSpotlightViewHolder, position: Int) {
        // itemCount is passed rather than data.size, so the divider check follows the possibly
        // cut-down row count.
        holder.bind(itemCount, data[position], callback, likeCallback, profileCallback)
    }
}
