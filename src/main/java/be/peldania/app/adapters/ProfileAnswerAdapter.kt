/*
 * Shows profile answers as chips. A selected answer's chip is filled with the theme color and
 * shows a check mark, and an unselected chip uses resource colors without a check. The adapter
 * only renders: a chip tap passes the row view and its answer to the callback. Any change to
 * selected shows only when the row is bound again.
 */
package be.peldania.app.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.data.model.Answer
import be.peldania.app.extensions.getThemeColor
import com.google.android.material.chip.Chip
import kotlinx.android.synthetic.main.list_item_profile_answer.view.*

class ProfileAnswerAdapter constructor(var data: List<Answer>, val callback : (View, Answer)->Unit) :
    RecyclerView.Adapter<ProfileAnswerAdapter.ProfileAnswerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileAnswerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.list_item_profile_answer, parent, false)
        return ProfileAnswerViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ProfileAnswerViewHolder, position: Int) {
        holder.bind(position, data[position], callback)
    }

    class ProfileAnswerViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, answer: Answer, callback : (View, Answer)->Unit) {
            val chip = itemView.chAnswer
            chip.text = answer.answer

            // Both branches set every chip color and the check visibility, so a reused row never
            // keeps the look of its previous answer.
            if (answer.selected)
                enableAnswer(chip)
            else
                disableAnswer(chip)

            // The listener is replaced on each bind, so it always reports the answer currently
            // bound to this row.
            chip.setOnClickListener(){
                callback(itemView, answer)
            }
        }

        /**
         * Unselected look: the theme color is used only for the ripple, with resource colors for
         * outline, background and text, and the check mark is hidden.
         */
        private fun disableAnswer(chip: Chip) {
            chip.rippleColor = ColorStateList.valueOf(getThemeColor())
            chip.chipStrokeColor = ColorStateList.valueOf(
                ContextCompat.getColor(
                    App.mContext,
                    R.color.colorSearchBarBg
                )
            )
            chip.chipBackgroundColor = ColorStateList.valueOf(
                ContextCompat.getColor(
                    App.mContext,
                    R.color.colorFontWhite
                )
            )
            chip.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorFontBlack))
            itemView.ivCheck.visibility = ImageView.GONE
        }

        /**
         * Selected look: the theme color fills both background and outline, colorFontWhite is used
         * for text and ripple, and the check mark is shown.
         */
        private fun enableAnswer(chip: Chip) {
            chip.rippleColor =
                ColorStateList.valueOf(ContextCompat.getColor(App.mContext, R.color.colorFontWhite))
            chip.chipStrokeColor =
                ColorStateList.valueOf(getThemeColor())
            chip.chipBackgroundColor =
                ColorStateList.valueOf(getThemeColor())
            chip.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorFontWhite))
            itemView.ivCheck.visibility = ImageView.VISIBLE
        }
    }
}
