// Stand-in for HintCaseAssets' content holder animators (com.joanfuentes.hintcaseassets), which
// are not served here.
package com.joanfuentes.hintcaseassets.contentholderanimators

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.joanfuentes.hintcase.ContentHolderAnimator

class FadeInContentHolderAnimator : ContentHolderAnimator() {
    override fun animator(view: View): Animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(300)
}

/** Moves the hint block out past the right edge. */
class SlideOutFromRightContentHolderAnimator : ContentHolderAnimator() {
    override fun animator(view: View): Animator =
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, view.width.toFloat()).setDuration(300)
}
