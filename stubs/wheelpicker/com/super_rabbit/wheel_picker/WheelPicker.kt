// Stand-in for WheelPicker (com.super_rabbit.wheel_picker), which is not served here: a vertical
// wheel of adapter values, the current one in the middle, moved by dragging or smoothScrollTo.
package com.super_rabbit.wheel_picker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlin.math.roundToInt

class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    private val rowHeight = paint.fontSpacing * 1.6f
    private var selectedColor = Color.BLACK
    private var unselectedColor = Color.GRAY
    private var listener: OnValueChangeListener? = null
    private var animator: ValueAnimator? = null
    private var lastTouchY = 0f

    /** Adapter position in the middle of the wheel. */
    private var position = 0

    /** How far the rows are dragged from their rest place, in px; positive moves them down. */
    private var offset = 0f

    /** Setting an adapter shows its position 0, or the nearest bound. */
    var adapter: WheelAdapter? = null
        set(value) {
            field = value
            animator?.cancel()
            offset = 0f
            position = value?.let { 0.coerceIn(it.getMinIndex(), it.getMaxIndex()) } ?: 0
            requestLayout()
            invalidate()
        }

    /** The value in the middle of the wheel, "" without an adapter. */
    val currentItem: String
        get() = adapter?.getValue(position) ?: ""

    fun setSelectedTextColor(colorRes: Int) {
        selectedColor = ContextCompat.getColor(context, colorRes)
        invalidate()
    }

    fun setUnselectedTextColor(colorRes: Int) {
        unselectedColor = ContextCompat.getColor(context, colorRes)
        invalidate()
    }

    fun setOnValueChangeListener(listener: OnValueChangeListener) {
        this.listener = listener
    }

    /** Scrolls the rows to [target] (kept within the adapter's bounds), then reports the change. */
    fun smoothScrollTo(target: Int) {
        val bounded = adapter?.let { target.coerceIn(it.getMinIndex(), it.getMaxIndex()) } ?: return
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, (position - bounded.toLong()) * rowHeight).apply {
            duration = 300
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) moveTo(bounded)
                }
            })
            start()
        }
    }

    private fun moveTo(target: Int) {
        val old = currentItem
        offset = 0f
        val changed = target != position
        position = target
        invalidate()
        if (changed) listener?.onValueChange(this, old, currentItem)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widest = paint.measureText(adapter?.getTextWithMaximumLength() ?: "") + paddingLeft + paddingRight
        setMeasuredDimension(
            resolveSize(widest.roundToInt(), widthMeasureSpec),
            resolveSize((rowHeight * VISIBLE_ROWS).roundToInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val adapter = adapter ?: return
        val centerY = height / 2f
        val x = width / 2f
        val half = VISIBLE_ROWS / 2 + 1
        for (row in -half..half) {
            val index = position.toLong() + row
            if (index < adapter.getMinIndex() || index > adapter.getMaxIndex()) continue
            val y = centerY + row * rowHeight + offset
            paint.color = if (abs(y - centerY) < rowHeight / 2) selectedColor else unselectedColor
            canvas.drawText(adapter.getValue(index.toInt()), x, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    /** Dragging moves the rows; on release the wheel settles on the nearest row. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val adapter = adapter ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                lastTouchY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastTouchY
                lastTouchY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val target = (position - (offset / rowHeight).roundToInt().toLong())
                    .coerceIn(adapter.getMinIndex().toLong(), adapter.getMaxIndex().toLong()).toInt()
                smoothScrollTo(target)
            }
        }
        return true
    }

    private companion object {
        const val VISIBLE_ROWS = 5
    }
}
