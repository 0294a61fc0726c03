/*
 * Shows a list of strings in a RecyclerView, one inflated row per string, and reports a tap on a
 * row with that row's view and its string. updateData replaces the contents of the mutable data
 * list in place and redraws every row.
 */
package be.peldania.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R

class ProfileExtraAdapter(
    var data: MutableList<String> = mutableListOf(),
    var onStringClicked: (View, String) -> Unit = { _, _ -> }
) :
    RecyclerView.Adapter<ProfileExtraAdapter.StringViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_profile_extras, parent, false)
        return StringViewHolder(itemView)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        holder.onBind(data[position])
    }

    inner class StringViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun onBind(profileextra: String) {
            with(itemView) {
                findViewById<TextView>(R.id.tvInfo).text = profileextra
                // The listener is set again on each bind, so a recycled row reports the string it
                // shows now, not the one it showed before.
                setOnClickListener { onStringClicked(itemView, profileextra) }
            }
        }
    }

    // The given list is copied into data after data is cleared, so passing data itself would leave
    // the list empty.
    fun updateData(profileextras: List<String>) {
        data.clear()
        data.addAll(profileextras)
        notifyDataSetChanged()
    }

}
