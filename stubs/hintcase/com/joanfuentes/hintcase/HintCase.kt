// Stand-in for HintCase (com.joanfuentes.hintcase), which is not served here: darkens the window,
// leaves a hole over a target view and shows a hint block beside it until the user taps.
package com.joanfuentes.hintcase

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

fun interface OnClosedListener {
    fun onClosed()
}

/** The hint is shown over the window that holds [view]. */
class HintCase(private val view: View) {
    private lateinit var target: View
    private lateinit var shape: Shape
    private var targetClickable = false
    private var backgroundColor = 0x99000000.toInt()
    private var showShapeAnimator: ShapeAnimator? = null
    private var hideShapeAnimator: ShapeAnimator? = null
    private var contentHolder: ContentHolder? = null
    private var showContentAnimator: ContentHolderAnimator? = null
    private var hideContentAnimator: ContentHolderAnimator? = null
    private var onClosedListener: OnClosedListener? = null

    /** With [isTargetClickable], a tap inside the hole also clicks the target. */
    fun setTarget(target: View, shape: Shape, isTargetClickable: Boolean) = apply {
        this.target = target
        this.shape = shape
        targetClickable = isTargetClickable
    }

    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

    fun setShapeAnimators(show: ShapeAnimator, hide: ShapeAnimator) = apply {
        showShapeAnimator = show
        hideShapeAnimator = hide
    }

    fun setHintBlock(holder: ContentHolder, show: ContentHolderAnimator, hide: ContentHolderAnimator) = apply {
        contentHolder = holder
        showContentAnimator = show
        hideContentAnimator = hide
    }

    fun setOnClosedListener(listener: OnClosedListener) = apply { onClosedListener = listener }

    fun show() {
        val root = view.rootView as ViewGroup
        val overlay = Overlay(root.context, holeOf(root))
        root.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val content = contentHolder?.createView()?.also { overlay.addView(it, contentParams(root, overlay.hole)) }
        val animators = listOfNotNull(
            showShapeAnimator?.animator { overlay.scale = it },
            content?.let { showContentAnimator?.animator(it) }
        )
        AnimatorSet().apply { playTogether(animators) }.start()
    }

    private fun holeOf(root: View): RectF {
        val rootAt = IntArray(2).also { root.getLocationInWindow(it) }
        val targetAt = IntArray(2).also { target.getLocationInWindow(it) }
        val left = (targetAt[0] - rootAt[0]).toFloat()
        val top = (targetAt[1] - rootAt[1]).toFloat()
        return RectF(left, top, left + target.width, top + target.height)
    }

    /** The hint goes under a target in the upper half of the window, else above it. */
    private fun contentParams(root: View, hole: RectF): FrameLayout.LayoutParams {
        val margin = (16 * root.resources.displayMetrics.density).toInt()
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (hole.centerY() < root.height / 2f) {
            params.gravity = Gravity.TOP
            params.topMargin = hole.bottom.toInt() + margin
        } else {
            params.gravity = Gravity.BOTTOM
            params.bottomMargin = root.height - hole.top.toInt() + margin
        }
        return params
    }

    @SuppressLint("ViewConstructor")
    private inner class Overlay(context: Context, val hole: RectF) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
        private val path = Path()
        private var closing = false

        /** Size of the hole relative to the target, animated by the shape animators. */
        var scale = if (showShapeAnimator == null) 1f else 0f
            set(value) {
                field = value
                invalidate()
            }

        init {
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            path.reset()
            path.fillType = Path.FillType.EVEN_ODD
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            shape.addTo(path, hole, scale)
            canvas.drawPath(path, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_UP && !closing) {
                closing = true
                if (targetClickable && hole.contains(event.x, event.y)) target.performClick()
                close()
            }
            return true
        }

        private fun close() {
            val content = if (childCount > 0) getChildAt(0) else null
            val animators = listOfNotNull(
                hideShapeAnimator?.animator { scale = it },
                content?.let { hideContentAnimator?.animator(it) }
            )
            AnimatorSet().apply {
                playTogether(animators)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        (parent as? ViewGroup)?.removeView(this@Overlay)
                        onClosedListener?.onClosed()
                    }
                })
            }.start()
        }
    }
}
