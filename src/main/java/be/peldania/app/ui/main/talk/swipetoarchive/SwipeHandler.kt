/*
 * Draws a coloured strip with a white label behind a chat row while it is dragged sideways, and
 * hands a finished swipe to a callback. The open base class allows one swipe direction and no drag
 * directions; the two subclasses fix the direction, colour and label for archive (left) and mute
 * (right). During a drag ItemTouchHelper calls onChildDraw, which paints the strip and label and
 * then lets the superclass move the row. When the swipe completes, onSwiped runs the callback
 * first and then has the adapter rebind that row.
 */
package be.peldania.app.ui.main.talk.swipetoarchive

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.extensions.getThemeColor

/**
 * A chat row swiped in [direction] shows [label] on [color] behind it; once swiped the row springs
 * back and [onSwiped] acts on it (the list changes when the data does).
 */
open class SwipeHandler(
    context: Context,
    private val direction: Int,
    private val color: Int,
    private val label: String,
    private val onSwiped: (RecyclerView.ViewHolder) -> Unit
) : ItemTouchHelper.SimpleCallback(0, direction) {

    private val background = Paint()
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // Multiplying by scaledDensity turns 16 sp into pixels and follows the user's font scale,
        // e.g. 32 px at a scaledDensity of 2.
        textSize = 16 * context.resources.displayMetrics.scaledDensity
    }
    /**
     * The label's gap to the row edge, 24 dp in pixels, e.g. 72 px at density 3.
     */
    private val padding = 24 * context.resources.displayMetrics.density

    /**
     * Dragging is disabled because the drag flags passed to the superclass are 0, so no move is
     * ever accepted.
     */
    override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onSwiped(viewHolder)
        // Rebinding redraws the row in place rather than leaving it swiped off; a holder with no
        // binding adapter skips this.
        viewHolder.bindingAdapter?.notifyItemChanged(viewHolder.bindingAdapterPosition)
    }

    override fun onChildDraw(
        c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val row = vh.itemView
        background.color = color
        // Baseline that centres the text vertically. Ascent is negative, so for a row from 100 to
        // 200 with ascent -15 and descent 5, y = 150 - (-10 / 2) = 155.
        val y = (row.top + row.bottom) / 2f - (text.ascent() + text.descent()) / 2
        // dX is negative for a left swipe and positive for a right one, so each branch fills only
        // the strip the row has uncovered.
        if (direction == ItemTouchHelper.LEFT) {
            // With right 1080 and dX -300, the strip spans x 780 to 1080.
            c.drawRect(row.right + dX, row.top.toFloat(), row.right.toFloat(), row.bottom.toFloat(), background)
            // The label is right-aligned inside the padding and drawn whatever dX is; the row is
            // drawn over the canvas afterwards, so only the uncovered part shows.
            c.drawText(label, row.right - padding - text.measureText(label), y, text)
        } else {
            // With left 0 and dX 300, the strip spans x 0 to 300.
            c.drawRect(row.left.toFloat(), row.top.toFloat(), row.left + dX, row.bottom.toFloat(), background)
            c.drawText(label, row.left + padding, y, text)
        }
        // The superclass applies dX as the row's translation, which is what actually moves the
        // row.
        super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive)
    }
}

/**
 * Archive swipes leftwards on the theme colour.
 */
class SwipeToArchiveHandler(context: Context, onSwiped: (RecyclerView.ViewHolder) -> Unit) :
    SwipeHandler(context, ItemTouchHelper.LEFT, getThemeColor(), context.getString(R.string.swipe_archive), onSwiped)

/**
 * Mute swipes rightwards on the unfocused bottom-bar colour.
 */
class SwipeToMuteHandler(context: Context, onSwiped: (RecyclerView.ViewHolder) -> Unit) :
    SwipeHandler(
        context, ItemTouchHelper.RIGHT, ContextCompat.getColor(context, R.color.colorBottomBarUnfocused),
        context.getString(R.string.swipe_mute), onSwiped
    )
