package be.peldania.app.customviews

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Puts margin before every item of a horizontal list and after the last one, so items sit margin
 * apart and margin from both edges.
 */
class MarginHorizontalItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = margin
        // With itemCount 0, NO_POSITION (-1) would equal itemCount - 1; the first check keeps such
        // a view from gaining a right margin.
        if (position != RecyclerView.NO_POSITION && position == state.itemCount - 1) outRect.right = margin
    }
}
