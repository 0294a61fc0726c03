// Stand-in for HintCase's animator and content holder bases (com.joanfuentes.hintcase), which are
// not served here.
package com.joanfuentes.hintcase

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

/** Animates the hole's scale from [from] to [to]. */
open class ShapeAnimator(private val from: Float, private val to: Float) {
    fun animator(onScale: (Float) -> Unit): Animator = ValueAnimator.ofFloat(from, to).apply {
        duration = 300
        addUpdateListener { onScale(it.animatedValue as Float) }
    }
}

/** Animates the hint block's view in or out. */
abstract class ContentHolderAnimator {
    abstract fun animator(view: View): Animator
}

/** Makes the hint block's view. */
abstract class ContentHolder {
    abstract fun createView(): View
}
