/*
 * Shows categories as rows with an icon and text, each row being a Triple of id, icon drawable
 * resource and label, and keeps one of them highlighted. bind compares each row with
 * activeCategory. A match is styled by adjustToTheme, and every other row gets the unfocused
 * bottom bar color on its text and icon. Tapping a row reports its id, makes it the active row and
 * rebinds all rows.
 */
package be.peldania.app.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.extensions.adjustToTheme

class MeetCategoriesAdapter(var data: List<Triple<Int, Int, String>>, val callback: (id: Int) -> Unit) :
    RecyclerView.Adapter<MeetCategoriesAdapter.MeetCategoriesViewHolder>() {

    /**
     * Reads data[0], so the list must not be empty when the adapter is built.
     */
    var activeCategory = data[0]

    class MeetCategoriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(category: Triple<Int, Int, String>, adapter: MeetCategoriesAdapter, callback: (id: Int) -> Unit) {

            itemView.findViewById<TextView>(R.id.tvCategory).text = category.third
            itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(category.second)

            // Triple equality compares all three values. An equal Triple from a new list therefore
            // still counts as active, while a list that lacks it highlights no row.
            if(category == adapter.activeCategory) {
                itemView.findViewById<TextView>(R.id.tvCategory).adjustToTheme()
                itemView.findViewById<ImageView>(R.id.ivIcon).adjustToTheme()

            } else {
                // The else branch sets both colors, so a row that was active before being recycled
                // goes back to the unfocused look.
                itemView.findViewById<TextView>(R.id.tvCategory).setTextColor(
                    ColorStateList.valueOf(
                        App.context.resources.getColor(R.color.colorBottomBarUnfocused)
                    )
                )

                itemView.findViewById<ImageView>(R.id.ivIcon).imageTintList =
                    ColorStateList.valueOf(
                        App.context.resources.getColor(R.color.colorBottomBarUnfocused)
                    )
            }

            // callback runs before activeCategory changes, so inside the callback the adapter
            // still holds the previous category. notifyDataSetChanged then rebinds every row,
            // which updates both the old highlight and the new one.
            itemView.setOnClickListener {
                callback(category.first)
                adapter.activeCategory = category
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetCategoriesViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_meet_category, parent, false)
        return MeetCategoriesViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MeetCategoriesViewHolder, position: Int) {
        holder.bind(data[position], this, callback)
    }

}
