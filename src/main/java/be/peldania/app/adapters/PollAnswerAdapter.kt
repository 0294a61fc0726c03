/*
 * Renders poll answers as rows whose look depends on one adapter-wide poll state, and once
 * revealed, shows each answer's share of all responses as a bar and a percentage. Every change
 * goes through updateData, which detaches Realm-managed answers, diffs them against the current
 * list, stores the new state and total, and refills the list. The inner view holder reads that
 * shared state. While answering, it turns a tap into a new list with the selection changed and
 * feeds that list back into updateData.
 */
package be.peldania.app.adapters

import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.data.model.PollAnswer
import be.peldania.app.extensions.getThemeColor
import io.realm.Realm
import kotlinx.android.synthetic.main.list_item_poll_answer.view.*

class PollAnswerAdapter constructor(var data: MutableList<PollAnswer> = mutableListOf()) :
    RecyclerView.Adapter<PollAnswerAdapter.PollAnswerViewHolder>() {
    // Only ANSWERING makes rows tappable. ANSWERED and CLOSED use the same selected and unselected
    // styling without taps, and REVEALED adds the percentage bars.
    enum class PollStates {
        ANSWERING,
        ANSWERED,
        REVEALED,
        CLOSED
    }

    // Sum of every answer's profiles_count, set in updateData and used as the divisor for each
    // row's share.
    private var totalAnswers = 0
    private var state = PollStates.ANSWERING
    private val singleSelection = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollAnswerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.list_item_poll_answer, parent, false)
        return PollAnswerViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: PollAnswerViewHolder, position: Int) {
        holder.onBind(data[position])
    }

    fun updateData(pollanswers: List<PollAnswer>, state : PollStates) {
        // Managed Realm objects are copied out through a Realm instance that use closes again, so
        // the list holds unmanaged answers whose fields the tap handler can change outside a write
        // transaction.
        val mapped = pollanswers.map { if (it.isManaged) Realm.getDefaultInstance().use { realm -> realm.copyFromRealm(it) } else it }
        // The diff is computed against a snapshot taken before data is cleared below, because data
        // is the same list object that is then refilled.
        val diffResult = DiffUtil.calculateDiff(PollAnswerDiffCallback(data.toList(), mapped))
        this.state = state
        // Null counts are treated as zero, so counts 3, null and 1 give a total of 4.
        totalAnswers = mapped.map { it.profiles_count ?: 0 }.sum()
        data.clear()
        data.addAll(mapped)
        // Dispatch comes last so RecyclerView sees the new contents and the new state when it
        // rebinds the changed rows.
        diffResult.dispatchUpdatesTo(this)
    }

    // Inner so that binding and the tap handler can read the adapter's state, data and
    // totalAnswers and can call updateData.
    inner class PollAnswerViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun onBind(pollanswer: PollAnswer) {
            // Answer logic
            if (state == PollStates.ANSWERING) {
                itemView.setOnClickListener {
                    Log.d("Poll", "answered")
                    var mappedList: MutableList<PollAnswer>
                    if (singleSelection) {
                        // This sets answered to false on the answer objects in data themselves,
                        // including the tapped one, so the toggle below always yields true and
                        // tapping a selected answer keeps it selected.
                        mappedList = data.map {
                            it.answered = false
                            it
                        }.toMutableList()
                    } else {
                        mappedList = data.toMutableList()
                    }
                    // The tapped answer is taken out and reinserted at the same index, so the row
                    // order stays unchanged for the diff.
                    val idx = mappedList.indexOf(pollanswer)
                    mappedList.removeAt(idx)
                    pollanswer.answered = !pollanswer.answered
                    mappedList.add(idx, pollanswer)
                    updateData(mappedList, state)
                }
            } else {
                // Listeners are cleared outside ANSWERING because the row may be a reused view
                // that was bound while answering.
                itemView.setOnClickListener(null)
            }

            when (state) {
                PollStates.ANSWERING, PollStates.ANSWERED, PollStates.CLOSED -> {
                    if (!pollanswer.answered) {
                        itemView.ivBackground.setBackgroundResource(R.drawable.bg_poll_unanswered)
                        itemView.ivBackground.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                itemView.ivBackground.context,
                                R.color.colorSwitchBg
                            )
                        )
                        itemView.ivCheck.visibility = ImageView.GONE
                        itemView.tvAnswer.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorBlack_1000
                            )
                        )
                    } else {
                        itemView.ivBackground.setBackgroundResource(R.drawable.bg_poll_answered_full)
                        itemView.ivBackground.backgroundTintList =
                            ColorStateList.valueOf(getThemeColor())
                        itemView.ivCheck.visibility = ImageView.VISIBLE
                        itemView.tvAnswer.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorWhite
                            )
                        )
                    }
                }
                // Only the check mark is handled here; the background and text colors for revealed
                // rows are set in the block below.
                PollStates.REVEALED -> {
                    itemView.ivCheck.visibility = ImageView.GONE
                }
            }


            if (state == PollStates.REVEALED) {
                // Share of all responses as a fraction: 3 out of a total of 4 gives 0.75, which
                // sets the bar to 75% of its constrained width.
                val percentage = (pollanswer.profiles_count ?: 0).toFloat() / totalAnswers
                // The params are changed in place and then assigned back, so the view lays out
                // again with the new percent width.
                itemView.ivPercentage.layoutParams = itemView.ivPercentage.layoutParams.also {
                    val layoutParams = it as ConstraintLayout.LayoutParams
                    layoutParams.matchConstraintPercentWidth = percentage
                }
                // toInt truncates, so 1 out of 3 shows as 33%.
                itemView.tvPercentage.text = "${(percentage * 100).toInt()}%"
                itemView.tvPercentage.visibility = TextView.VISIBLE
                itemView.ivPercentage.visibility = ImageView.VISIBLE


                if (!pollanswer.answered) {
                    itemView.ivBackground.setBackgroundResource(R.drawable.bg_poll_unanswered)
                    itemView.ivBackground.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            itemView.ivBackground.context,
                            R.color.colorSwitchBg
                        )
                    )
                    itemView.ivPercentage.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorSwitchBg
                        )
                    )
                    itemView.tvAnswer.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorBlack_1000
                        )
                    )
                    itemView.tvPercentage.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorGrey_500
                        )
                    )
                } else {
                    // While results are shown, the selected answer keeps the theme tint but uses
                    // the semi background drawable instead of the full one.
                    itemView.ivBackground.setBackgroundResource(R.drawable.bg_poll_answered_semi)
                    itemView.ivBackground.backgroundTintList =
                        ColorStateList.valueOf(getThemeColor())
                    itemView.ivPercentage.backgroundTintList =
                        ColorStateList.valueOf(getThemeColor())
                    itemView.tvAnswer.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorWhite
                        )
                    )
                    itemView.tvPercentage.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorWhite
                        )
                    )
                }
            } else {
                // Hidden in every other state, so a recycled row from a revealed poll does not
                // keep its bar.
                itemView.tvPercentage.visibility = TextView.GONE
                itemView.ivPercentage.visibility = ImageView.GONE
            }
            itemView.tvAnswer.text = pollanswer.title
        }
    }

    // Rows are matched by id. Because contents are never reported the same, every matched row is
    // rebound on each update, and that rebind picks up changes to state and selection.
    class PollAnswerDiffCallback(
        val old: List<PollAnswer>,
        val new: List<PollAnswer>
    ) :
        DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return old[oldItemPosition].id == new[newItemPosition].id
        }

        override fun getOldListSize(): Int {
            return old.size
        }

        override fun getNewListSize(): Int {
            return new.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return false
        }
    }
}
