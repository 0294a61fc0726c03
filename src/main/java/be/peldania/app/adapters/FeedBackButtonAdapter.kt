/*
 * Lists feedback buttons as cards in themeColor and reports the tapped button to callback. The
 * list starts empty by default, and updateData swaps it and redraws every row.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.data.model.FeedbackButton
import be.peldania.app.extensions.themeColor

class FeedBackButtonAdapter(
    var data: List<FeedbackButton> = emptyList(),
    val callback: (button: FeedbackButton) -> Unit) : RecyclerView.Adapter<FeedBackButtonAdapter.FeedbackViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_feedback_button, parent, false)
        return FeedbackViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        holder.bind(data[position])
    }

    fun updateData(buttons: List<FeedbackButton>){
        data = buttons
        // Redraws every row, because nothing compares the old list with the new one.
        notifyDataSetChanged()
    }

    /**
     * The holder is inner, so it can reach the adapter's callback without the callback being
     * passed to bind.
     */
    inner class FeedbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(feedbackButton: FeedbackButton){
            // The listener is set again on each bind, so a recycled row reports its current button
            // and not the one it showed before.
            itemView.setOnClickListener {
                callback(feedbackButton)
            }
            itemView.findViewById<TextView>(R.id.tvFeedbackButton).text = feedbackButton.text
            itemView.findViewById<CardView>(R.id.cvFeedback).setCardBackgroundColor(themeColor)
        }
    }

}
